package com.lc.ibps.bpmn.api;

import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.vo.BpmActionAgreeBatchVo;
import com.lc.ibps.bpmn.vo.BpmActionOpposeBatchVo;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;

/**
 * Stand-in for the IBPS platform's process task service.
 */
public interface IBpmTaskService {

	APIResult<APIPageList<BpmTaskPo>> queryByUserId(APIRequest request);

	APIResult<Void> agreeBatch(BpmActionAgreeBatchVo agreeVo);

	APIResult<Void> agreeBatchAsync(BpmActionAgreeBatchVo agreeVo);

	APIResult<Void> opposeBatch(BpmActionOpposeBatchVo opposeVo);

}
