package com.lc.ibps.cloud.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IBPS platform's APIPageList: one page of results.
 */
public class APIPageList<T> {

	private List<T> dataResult = new ArrayList<>();

	public APIPageList() {
	}

	public APIPageList(List<T> dataResult) {
		this.dataResult = dataResult;
	}

	public List<T> getDataResult() {
		return dataResult;
	}

}
