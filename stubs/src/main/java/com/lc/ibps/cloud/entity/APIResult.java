package com.lc.ibps.cloud.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the IBPS platform's APIResult: success or failure, data, a cause and named variables.
 */
public class APIResult<T> {

	private boolean success = true;
	private String cause;
	private T data;
	private final Map<String, Object> variables = new HashMap<>();

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailed() {
		return !success;
	}

	/**
	 * 置为失败
	 */
	public void setCause(String cause) {
		this.success = false;
		this.cause = cause;
	}

	public String getCause() {
		return cause;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public Object getVariable(String name) {
		return variables.get(name);
	}

	public void addVariable(String name, Object value) {
		variables.put(name, value);
	}

}
