package com.lc.ibps.base.core.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.exception.BaseException;

import java.util.Map;

/**
 * Stand-in for the IBPS platform's JacksonUtil.
 */
public class JacksonUtil {

	public static final ObjectMapper MAPPER = new ObjectMapper();

	public static Map<String, Object> toMap(String json) {
		try {
			return MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {});
		} catch (JsonProcessingException e) {
			throw new BaseException(e.getMessage());
		}
	}

}
