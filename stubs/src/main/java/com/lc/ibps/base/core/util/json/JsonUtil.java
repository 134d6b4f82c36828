package com.lc.ibps.base.core.util.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.JacksonUtil;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * Stand-in for the IBPS platform's JsonUtil.
 */
public class JsonUtil {

	public static boolean isJsonObject(String json) {
		JsonNode node = readTree(json);
		return node != null && node.isObject();
	}

	public static boolean isJsonArray(String json) {
		JsonNode node = readTree(json);
		return node != null && node.isArray();
	}

	/**
	 * 取字段值，字段不存在时为空串
	 */
	public static String getString(JSONObject jsonObject, String key) {
		return jsonObject.optString(key);
	}

	public static <T> List<T> getDTOList(String json, Class<T> clazz) {
		try {
			return JacksonUtil.MAPPER.readValue(json, JacksonUtil.MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
		} catch (JsonProcessingException e) {
			throw new BaseException(e.getMessage());
		}
	}

	private static JsonNode readTree(String json) {
		if (json == null) {
			return null;
		}
		try {
			return JacksonUtil.MAPPER.readTree(json);
		} catch (JsonProcessingException e) {
			return null;
		}
	}

}
