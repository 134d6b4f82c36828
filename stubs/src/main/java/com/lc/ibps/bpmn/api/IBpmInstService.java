package com.lc.ibps.bpmn.api;

import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;

/**
 * Stand-in for the IBPS platform's process instance service.
 */
public interface IBpmInstService {

	APIResult<APIPageList<BpmInstPo>> query(APIRequest request);

	APIResult<Void> start(APIRequest request);

}
