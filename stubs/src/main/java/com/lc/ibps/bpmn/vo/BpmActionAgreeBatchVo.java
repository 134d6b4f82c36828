package com.lc.ibps.bpmn.vo;

/**
 * Stand-in for the IBPS platform's batch agree action: the task ids, comma-separated.
 */
public class BpmActionAgreeBatchVo {

	private String taskIds;

	public String getTaskIds() {
		return taskIds;
	}

	public void setTaskIds(String taskIds) {
		this.taskIds = taskIds;
	}

}
