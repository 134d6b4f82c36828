package com.lc.ibps.bpmn.api;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.vo.BpmActionAgreeBatchVo;
import com.lc.ibps.bpmn.vo.BpmActionOpposeBatchVo;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

/**
 * Stand-in for the IBPS platform's process service (a server of the platform), kept in memory:
 * a started instance gets one open task for the current user, and an instance left with no open task
 * takes the last action, agree or oppose, as its status.
 */
public class InMemoryBpmService implements IBpmInstService, IBpmTaskService, IBpmNodeDefService {

	@Resource
	private CurrentContext currentContext;

	private final Map<String, BpmInstPo> instances = new LinkedHashMap<>();
	private final Map<String, BpmTaskPo> openTasks = new LinkedHashMap<>();

	@Override
	public synchronized APIResult<Void> start(APIRequest request) {
		APIResult<Void> result = new APIResult<>();
		String defKey = (String) request.getParameter("defKey");
		String bizKey = (String) request.getParameter("dataId");
		String data = (String) request.getParameter("data");
		if (StringUtil.isBlank(bizKey) && StringUtil.isNotBlank(data)) {
			bizKey = Objects.toString(JacksonUtil.toMap(data).get("id"), null);
		}
		if (StringUtil.isBlank(defKey)) {
			result.setCause("流程定义key为空！");
		} else if (StringUtil.isBlank(bizKey)) {
			result.setCause("业务主键为空！");
		} else {
			BpmInstPo inst = new BpmInstPo();
			inst.setId(UniqueIdUtil.getId());
			inst.setProcDefKey(defKey);
			inst.setBizKey(bizKey);
			inst.setStatus("running");
			instances.put(inst.getId(), inst);
			BpmTaskPo task = new BpmTaskPo();
			task.setId(UniqueIdUtil.getId());
			task.setProcInstId(inst.getId());
			task.setAssignee(currentContext.getCurrentUserId());
			openTasks.put(task.getId(), task);
			result.addVariable("proInstId", inst.getId());
		}
		return result;
	}

	@Override
	public synchronized APIResult<APIPageList<BpmInstPo>> query(APIRequest request) {
		String bizKeys = (String) request.getParameter("Q^BIZ_KEY_^SIN");
		List<String> keys = bizKeys == null ? Collections.singletonList((String) request.getParameter("Q^BIZ_KEY_^S"))
				: Arrays.asList(bizKeys.split(","));
		APIResult<APIPageList<BpmInstPo>> result = new APIResult<>();
		result.setData(new APIPageList<>(instances.values().stream()
				.filter(inst -> keys.contains(inst.getBizKey())).collect(Collectors.toList())));
		return result;
	}

	@Override
	public synchronized APIResult<APIPageList<BpmTaskPo>> queryByUserId(APIRequest request) {
		Object userId = request.getParameter("userId");
		Object procInstId = request.getParameter("Q^PROC_INST_ID_^S");
		APIResult<APIPageList<BpmTaskPo>> result = new APIResult<>();
		result.setData(new APIPageList<>(openTasks.values().stream()
				.filter(task -> task.getProcInstId().equals(procInstId) && task.getAssignee().equals(userId))
				.collect(Collectors.toList())));
		return result;
	}

	@Override
	public APIResult<Void> agreeBatch(BpmActionAgreeBatchVo agreeVo) {
		return complete(agreeVo.getTaskIds(), "agree");
	}

	/**
	 * 立即办理
	 */
	@Override
	public APIResult<Void> agreeBatchAsync(BpmActionAgreeBatchVo agreeVo) {
		return complete(agreeVo.getTaskIds(), "agree");
	}

	@Override
	public APIResult<Void> opposeBatch(BpmActionOpposeBatchVo opposeVo) {
		return complete(opposeVo.getTaskIds(), "oppose");
	}

	/**
	 * 办结任务，任一任务不存在时不做任何改动
	 */
	private synchronized APIResult<Void> complete(String taskIds, String action) {
		APIResult<Void> result = new APIResult<>();
		if (StringUtil.isBlank(taskIds)) {
			result.setCause("任务ID为空！");
			return result;
		}
		List<BpmTaskPo> tasks = new ArrayList<>();
		for (String taskId : taskIds.split(",")) {
			if (!openTasks.containsKey(taskId)) {
				result.setCause("任务不存在或已办理：" + taskId);
				return result;
			}
			tasks.add(openTasks.get(taskId));
		}
		tasks.forEach(task -> openTasks.remove(task.getId()));
		for (BpmTaskPo task : tasks) {
			if (openTasks.values().stream().noneMatch(open -> open.getProcInstId().equals(task.getProcInstId()))) {
				instances.get(task.getProcInstId()).setStatus(action);
			}
		}
		return result;
	}

}
