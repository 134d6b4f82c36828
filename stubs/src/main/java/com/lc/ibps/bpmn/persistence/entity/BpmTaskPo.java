package com.lc.ibps.bpmn.persistence.entity;

/**
 * Stand-in for the IBPS platform's process task entity.
 */
public class BpmTaskPo {

	private String id;
	private String procInstId;
	private String assignee;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

}
