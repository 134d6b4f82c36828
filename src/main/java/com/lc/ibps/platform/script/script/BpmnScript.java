/*
 * Script helpers that drive workflow instances and tasks from a business key. getBpmTaskIds is the
 * core step: it finds the single instance with a given business key, then that user's tasks on it,
 * and returns their IDs comma-joined. The agree and oppose methods feed those IDs into batch task
 * actions. Other methods start flows, check for instances by key and pull field values out of JSON
 * strings. Failed service results surface either as BaseException or through hutool Assert, which
 * throws IllegalArgumentException with the service's cause as message.
 */
package com.lc.ibps.platform.script.script;

import cn.hutool.core.lang.Assert;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.IBpmInstService;
import com.lc.ibps.bpmn.api.IBpmNodeDefService;
import com.lc.ibps.bpmn.api.IBpmTaskService;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.vo.BpmActionAgreeBatchVo;
import com.lc.ibps.bpmn.vo.BpmActionOpposeBatchVo;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.platform.script.utils.BpmnUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

/**
 * <pre>
 * 描述：流程实例 脚本支持类
 * </pre>
 */
public class BpmnScript  extends BaseScript {

	@Resource
	private IBpmInstService bpmInstService;
	@Resource
	private IBpmNodeDefService bpmNodeDefService;
	@Resource
	private IBpmTaskService bpmTaskService;
	
	/**
	 * 按比较符比较两个数值，只支持 ">" 和 "<"
	 * 
	 * @param day
	 * @param v
	 * @param exp
	 * @return
	 */
	public boolean jugeValue(int day ,int v,String exp){
		// An empty operator becomes "=", which matches neither branch, so the result is false, as
		// for any operator other than ">" or "<". Example: (5, 3, ">") gives true and (5, 5, "=")
		// gives false.
		if(StringUtil.isEmpty(exp)){
			exp="=";
		}
		boolean flag=false;
		if (">".equals(exp)) {
			if(day>v){
			   flag=true;
			}
		}else if("<".equals(exp)){
			if(day<v){
			   flag=true;
			}
		}
		return flag;
	}
	
	/**
	 * 获取当前用户的任务办理ID
	 * @param bizId
	 * @param userId
	 * @return
	 */
	public String getBpmTaskIds(String bizId, String userId) {
		// A blank user ID falls back to the logged-in user.
		if(StringUtil.isBlank(userId)) {
			userId = ContextUtil.getCurrentUserId();
		}
		List<String> taskIds = new ArrayList<>();
		APIRequest request = new APIRequest();
		request.setRequestPage(null);
		request.addParameters("Q^BIZ_KEY_^S", bizId);
		APIResult<APIPageList<BpmInstPo>> instResult = bpmInstService.query(request);
		// A successful query must hold exactly one instance, or a BaseException is thrown. A
		// failed query is rethrown with its cause, and a successful one with empty data falls
		// through to return "".
		if(instResult.isSuccess() && BeanUtils.isNotEmpty(instResult.getData())) {
			if(instResult.getData().getDataResult().size() > 1) {
				throw new BaseException("查询流程实例数据不唯一！");
			}else if(instResult.getData().getDataResult().size() == 0) {
				throw new BaseException("流程实例没启动或已经结束！");
			}
			BpmInstPo inst = instResult.getData().getDataResult().get(0);
			// This bean is fetched from the application context and shadows the injected field of
			// the same name.
			IBpmTaskService bpmTaskService = AppUtil.getBean(IBpmTaskService.class);
			// The request is cleared before reuse so the business-key filter does not carry into
			// the task query.
			request.clear();
			request.addParameters("userId", userId);
			request.addParameters("Q^PROC_INST_ID_^S", inst.getId());
			APIResult<APIPageList<BpmTaskPo>> taskResult = bpmTaskService.queryByUserId(request);
			if(taskResult.isSuccess() && BeanUtils.isNotEmpty(taskResult.getData())) {
				List<BpmTaskPo> tasks = taskResult.getData().getDataResult();
				for (BpmTaskPo task : tasks) {
					taskIds.add(task.getId());
				}
			}else if(taskResult.isFailed()) {
				throw new BaseException(taskResult.getCause());
			}
		}else if(instResult.isFailed()) {
			throw new BaseException(instResult.getCause());
		}
		
		// Tasks t1 and t2 give "t1,t2"; no tasks give "".
		return String.join(",", taskIds);
	}
	
	/**
	 * 获取审批动作的状态
	 *
	 * @param busKey
	 * @return
	 */
	public  String getActionStatus(String busKey) {
		return BpmnUtil.getActionStatus(busKey);
	}
	
	
	/**
	 * 单个数据解析
	 * @param fieldValue
	 * @param fieldName
	 * @return
	 */
	public String singleParse(String fieldValue, String fieldName) {
		// A JSON object yields the named field, and a missing or empty field gives "". For an
		// array only the first element is read: '[{"name":"a"},{"name":"b"}]' with "name" gives
		// "a". Any other value is returned as is.
		if(JsonUtil.isJsonObject(fieldValue)) { //JSON对象
			return formatResult(JsonUtil.getString(JSONObject.fromObject(JacksonUtil.toMap(fieldValue)), fieldName));
		}else if(JsonUtil.isJsonArray(fieldValue)) { //JSON数组
			List<Map> list = JsonUtil.getDTOList(fieldValue, Map.class);
			if(BeanUtils.isNotEmpty(list)) {
				return formatResult(Objects.toString(list.get(0).get(fieldName), null));
			}
			return "";

		}else { //其他
			return fieldValue;
		}
	}
	
	/**
	 * 多数据解析
	 * @param fieldValue	目前只支持以逗号分隔的数据
	 * @param fieldName
	 * @param type	目前支持 json和string
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public List<String> mutiParse(String fieldValue, String fieldName, String type) {
		// With type "string", "a,b" splits into a fixed-size list [a, b].
		if("string".equalsIgnoreCase(type)) {
			String[] arr = fieldValue.split(",");
			return Arrays.asList(arr);
		}else if("json".equalsIgnoreCase(type)) {
			// Only non-empty String values are collected, and the set drops duplicates and keeps
			// no order. A JSON object throws, and a value that is neither object nor array gives
			// an empty list.
			Set<String> result = new HashSet<>();
			if(JsonUtil.isJsonObject(fieldValue)) { //JSON对象
				throw new BaseException("json参数数据格式不正确");
			}else if(JsonUtil.isJsonArray(fieldValue)) { //JSON数组
				List<Map> list = JsonUtil.getDTOList(fieldValue, Map.class);
				for (Map map : list) {
					Object value = map.get(fieldName);
					if(value instanceof String && StringUtil.isNotEmpty((CharSequence) value)) {
						result.add(value.toString());
					}
				}
			}
			return new ArrayList<String>(result);
		}else {
			// Any type other than "string" or "json" gives an empty list.
			return Collections.emptyList();
		}
	}
	
	/**
	 * 格式化结果
	 * @param result
	 * @return
	 */
	private String formatResult(String result) {
		// Null or empty becomes "", so callers never receive null from the JSON branches.
		return StringUtil.isEmpty(result) ? "" : result;
	}
	
	
	public String startFlowByDataId(String dataId, String flowKey) {
		APIRequest request = new APIRequest();
		request.addParameters("defKey", flowKey);
		request.addParameters("dataId", dataId);
		return startFlowByRequest(request);
	}
	
	public String startFlowByData(String data, String flowKey) {
		APIRequest request = new APIRequest();
		request.addParameters("defKey", flowKey);
		request.addParameters("data", data);
		return startFlowByRequest(request);
	}
	
	/**
	 * Returns the instance ID the service reports as the "proInstId" variable; a failed start
	 * throws before that lookup.
	 */
	private String startFlowByRequest(APIRequest request) {
		APIResult<Void> result = bpmInstService.start(request);
		Assert.isTrue(result.isSuccess(), result.getCause());
		return result.getVariable("proInstId").toString();
	}
	
	
	/**
	 * 提交流程
	 * @param dataId
	 * @return
	 */
	public String doFlowAgree(String dataId) {
		// All of the current user's tasks on this business key's instance are agreed in one batch
		// call, and "" is returned on success.
		String taskIds = getBpmTaskIds(dataId, currentContext.getCurrentUserId());
		BpmActionAgreeBatchVo agreeVo = new BpmActionAgreeBatchVo();
		agreeVo.setTaskIds(taskIds);
		APIResult<Void> result = bpmTaskService.agreeBatch(agreeVo);
		Assert.isTrue(result.isSuccess(), result.getCause());
		return "";
	}
	
	/**
	 * 异步提交流程
	 * @param dataId
	 * @return
	 */
	public String doFlowAgreeAsync(String dataId) {
		String taskIds = getBpmTaskIds(dataId, currentContext.getCurrentUserId());
		BpmActionAgreeBatchVo agreeVo = new BpmActionAgreeBatchVo();
		agreeVo.setTaskIds(taskIds);
		// Same as doFlowAgree but through the asynchronous batch call.
		APIResult<Void> result = bpmTaskService.agreeBatchAsync(agreeVo);
		Assert.isTrue(result.isSuccess(), result.getCause());
		return "";
	}
	
	/**
	 * 批量提交流程
	 * @param dataIds	多个流程实例业务数据以,分隔
	 * @return
	 */
	public String doFlowAgreeBatch(String dataIds) {
		// Each business key is looked up in turn, so one key with zero or several instances throws
		// before any task is agreed. Keys whose user has no tasks are skipped.
		List<String> taskIdList=new ArrayList<String>();
		for (String dataId : dataIds.split(",")) {
			String taskIds =getBpmTaskIds(dataId, currentContext.getCurrentUserId());
			if(StringUtil.isNotBlank(taskIds)) {
				taskIdList.add(taskIds);
			}
		}
		BpmActionAgreeBatchVo agreeVo = new BpmActionAgreeBatchVo();
		agreeVo.setTaskIds(StringUtil.join(taskIdList.toArray(new String[0])));
		APIResult<Void> result = bpmTaskService.agreeBatch(agreeVo);
		Assert.isTrue(result.isSuccess(), result.getCause());
		return "";
	}
	
	/**
	 * 批量反对流程
	 * @param dataIds
	 * @return
	 */
	public String doFlowOpposeBatch(String dataIds) {
		// Same collection as doFlowAgreeBatch, but the joined task IDs are opposed.
		List<String> taskIdList=new ArrayList<String>();
		for (String dataId : dataIds.split(",")) {
			String taskIds =getBpmTaskIds(dataId, currentContext.getCurrentUserId());
			if(StringUtil.isNotBlank(taskIds)) {
				taskIdList.add(taskIds);
			}
		}
		BpmActionOpposeBatchVo opposeVo = new BpmActionOpposeBatchVo();
		opposeVo.setTaskIds(StringUtil.join(taskIdList.toArray(new String[0])));
		APIResult<Void> result = bpmTaskService.opposeBatch(opposeVo);
		Assert.isTrue(result.isSuccess(), result.getCause());
		return "";
	}
	
	/**
	 * 通过业务ID判断是否存在流程实例
	 * @param bizId
	 * @return
	 */
	public boolean queryInstanceByBizId(String bizId) {
		boolean isYes=false;
		Assert.notBlank(bizId,"业务主键信息为空！");
		APIRequest request = new APIRequest();
		request.setRequestPage(null);
		request.addParameters("Q^BIZ_KEY_^S", bizId);
		APIResult<APIPageList<BpmInstPo>> instResult = bpmInstService.query(request);
		// True when the query succeeds and returns at least one instance; several instances also
		// count as true.
		if(instResult.isSuccess() && BeanUtils.isNotEmpty(instResult.getData().getDataResult())) {
			isYes=true;
		}
		return isYes;
	}
	/**
	 * 通过业务ID查询流程实例
	 * @param bizId
	 * @return
	 */
	public APIPageList<BpmInstPo> queryInstancesByBizId(String bizId) {
		Assert.notBlank(bizId,"业务主键信息为空！");
		APIRequest request = new APIRequest();
		request.setRequestPage(null);
		request.addParameters("Q^BIZ_KEY_^S", bizId);
		APIResult<APIPageList<BpmInstPo>> instResult = bpmInstService.query(request);
		// A failed query or empty data gives a new empty page list, not null.
		if(instResult.isSuccess() && BeanUtils.isNotEmpty(instResult.getData())) {
			return instResult.getData();
		}
		return new APIPageList<>();
	}
	
	/**
	 * 通过业务ID查询多个流程实例
	 * @param bizIds
	 * @return
	 */
	public APIPageList<BpmInstPo> queryInstanceByBizId(List<Object> bizIds) {
		Assert.notEmpty(bizIds,"业务主键信息为空！");
		APIRequest request = new APIRequest();
		request.setRequestPage(null);
		// Each key goes through String.valueOf and is comma-joined for the multi-value filter, so
		// [1, "a"] becomes "1,a".
		request.addParameters("Q^BIZ_KEY_^SIN", StringUtil.join(bizIds.stream().map(String::valueOf).toArray(String[]::new),","));
		APIResult<APIPageList<BpmInstPo>> instResult = bpmInstService.query(request);
		if(instResult.isSuccess() && BeanUtils.isNotEmpty(instResult.getData())) {
			return instResult.getData();
		}
		return new APIPageList<>();
	}
}
