package com.lc.ibps.bpmn.vo;

/**
 * Stand-in for the IBPS platform's batch oppose action: the task ids, comma-separated.
 */
public class BpmActionOpposeBatchVo {

	private String taskIds;

	public String getTaskIds() {
		return taskIds;
	}

	public void setTaskIds(String taskIds) {
		this.taskIds = taskIds;
	}

}
