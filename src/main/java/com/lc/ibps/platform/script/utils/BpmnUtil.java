/*
 * Queries process instances by business key through the instance service bean and returns the
 * first result's status text, or an empty string when nothing usable comes back.
 */
package com.lc.ibps.platform.script.utils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.IBpmInstService;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;

/**
 * <pre>
 * 描述：流程 工具类
 * </pre>
 */
public class BpmnUtil {

	/**
	 * 获取业务主键对应流程实例的状态，没有实例时返回空串
	 *
	 * @param busKey
	 * @return
	 */
	public static String getActionStatus(String busKey) {
		APIRequest request = new APIRequest();
		request.setRequestPage(null);
		request.addParameters("Q^BIZ_KEY_^S", busKey);
		APIResult<APIPageList<BpmInstPo>> instResult = AppUtil.getBean(IBpmInstService.class).query(request);
		// The short-circuit checks guard each later getter, so get(0) below runs only on a
		// non-empty result list.
		if(instResult.isSuccess() && BeanUtils.isNotEmpty(instResult.getData())
				&& BeanUtils.isNotEmpty(instResult.getData().getDataResult())) {
			// When several instances share the key, only the first returned one decides the
			// status.
			String status = instResult.getData().getDataResult().get(0).getStatus();
			return status == null ? "" : status;
		}
		return "";
	}

}
