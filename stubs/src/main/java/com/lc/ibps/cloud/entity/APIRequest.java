package com.lc.ibps.cloud.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the IBPS platform's APIRequest: named parameters of a service call.
 */
public class APIRequest {

	private Object requestPage;
	private final Map<String, Object> parameters = new HashMap<>();

	public void setRequestPage(Object requestPage) {
		this.requestPage = requestPage;
	}

	public void addParameters(String name, Object value) {
		parameters.put(name, value);
	}

	public Object getParameter(String name) {
		return parameters.get(name);
	}

	public void clear() {
		parameters.clear();
	}

}
