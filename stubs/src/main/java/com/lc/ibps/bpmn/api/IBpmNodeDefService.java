package com.lc.ibps.bpmn.api;

/**
 * Stand-in for the IBPS platform's process node definition service.
 */
public interface IBpmNodeDefService {
}
