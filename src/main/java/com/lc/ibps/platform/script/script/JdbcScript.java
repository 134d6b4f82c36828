/*
 * Builds parameterised INSERT, UPDATE and DELETE statements from column-to-value maps, and runs
 * SELECT and SUM queries directly through jdbcTemplate. Each write operation has two forms: one
 * that only adds its SQL text and argument arrays to a caller-supplied map keyed by SQL, and a
 * wrapper that builds a fresh LinkedHashMap, fills it and passes it to executeSqlsInTranscation
 * (or executeSqlsInTranscation4Tenant). The map-filling forms let a caller gather several
 * statements and run them together in one transaction call. Column order in every statement
 * follows the map's iteration order, and the argument arrays are filled in that same order.
 */
package com.lc.ibps.platform.script.script;

import cn.hutool.core.lang.Assert;

import com.lc.ibps.api.base.model.PartyEntity;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JdbcScript extends BaseScript {
	
	/**
	 * Passes a null key, so the update matches rows on the ID_ column and runs in its own
	 * transaction.
	 */
	@SuppressWarnings("serial")
	public void updateDataByBusValue(final String busValue,final String tableName,final Map<String, Object> valMap){
		updateDataByBusKeyAndValue(null,busValue, tableName, valMap);
	}
	
	/**
	 * Same as updateDataByBusValue, but the statement runs through the tenant variant of the
	 * transaction executor.
	 */
	@SuppressWarnings("serial")
	public void updateDataByBusValue2(final String busValue,final String tableName,final Map<String, Object> valMap){
		updateDataByBusKeyAndValue2(null,busValue, tableName, valMap);
	}
	
	/**
	 * Adds the ID_-keyed update to sqls without executing it.
	 */
	@SuppressWarnings({ "serial" })
	public void updateDataByBusValue(final String busValue,final String tableName,final Map<String, Object> valMap , Map<String, List<Object[]>> sqls){
		updateDataByBusKeyAndValue(null,busValue, tableName, valMap, sqls);
	}
	
	/**
	 * 
	 * 功能:修改数据根据业务主键和业务主键值来修改数据，若空则默认按主键ID_字段修改
	 *
	 * @param busKey
	 * @param busValue
	 * @param tableName
	 * @param valMap
	 */
	@SuppressWarnings("serial")
	public void updateDataByBusKeyAndValue( String busKey, final String busValue, final String tableName, final Map<String,Object> valMap){
		Map<String, List<Object[]>> sqls = new LinkedHashMap<String, List<Object[]>>();
		updateDataByBusKeyAndValue(busKey,busValue, tableName, valMap,sqls);
		executeSqlsInTranscation(sqls);

	}
	
	/**
	 * Builds the same statement as updateDataByBusKeyAndValue; only the executor differs, which
	 * here is the tenant variant.
	 */
	@SuppressWarnings("serial")
	public void updateDataByBusKeyAndValue2( String busKey, final String busValue, final String tableName, final Map<String,Object> valMap){
		Map<String, List<Object[]>> sqls = new LinkedHashMap<String, List<Object[]>>();
		updateDataByBusKeyAndValue(busKey,busValue, tableName, valMap,sqls);
		executeSqlsInTranscation4Tenant(sqls);

	}
	
	/**
	 * Appends one UPDATE to sqls; an empty or null valMap adds nothing. The statement text is the
	 * map key, so an identical statement already in sqls has its argument list replaced, not
	 * extended. Example: valMap {NAME_="a", AGE_=3} on table T with busValue "x" gives "update T
	 * set  NAME_=?, AGE_=? where ID_=?" and args ["a", 3, "x"].
	 */
	@SuppressWarnings({ "serial" })
	public void updateDataByBusKeyAndValue( String busKey, final String busValue, final String tableName, final Map<String, Object> valMap , Map<String, List<Object[]>> sqls){
		final StringBuffer updateSql = new StringBuffer();
		
		if(BeanUtils.isEmpty(valMap)){
			return;
		}
		
		// One slot per SET column plus a final slot for the business key value in the WHERE
		// clause.
		final Object[] objs = new Object[valMap.size()+1];
		if(StringUtil.isBlank(busKey))busKey = "ID_";
		String field="";
		int count=0;
		for(Iterator<Map.Entry<String, Object>> it = valMap.entrySet().iterator(); it.hasNext(); ){
			Map.Entry<String, Object> obj = it.next();
			field +=", "+obj.getKey()+"=?";
			objs[count] = obj.getValue();
			count++;
		}
		
		objs[count] = busValue;
		// Removes only the leading comma of ", A=?, B=?"; the comma between columns stays.
		field = field.replaceFirst(",", "");

		updateSql.append("update "+tableName+" set "+ field + " where "+ busKey+"=?");
		String sql = updateSql.toString();
		List<Object[]> args = new ArrayList<>();
		args.add(objs);
		sqls.put(sql, args);
	}
	
	/**
	 * 
	 * 功能:新增数据，值中的 pk_ 替换为新生成的主键，curName_ 替换为当前组织名称
	 *
	 * @param tableName
	 * @param valMap
	 */
	public void addDataByBusKey(String tableName, Map<String, Object> valMap) {
		Map<String, List<Object[]>> sqls = new LinkedHashMap<String, List<Object[]>>();
		addDataByBusKey(tableName, valMap,sqls);
		executeSqlsInTranscation(sqls);
	}
	
	/**
	 * Appends one INSERT row to sqls. Unlike update and delete, computeIfAbsent adds to the list,
	 * so repeated calls with the same table and key order collect several rows under one SQL
	 * string. An empty valMap adds nothing.
	 */
	public void addDataByBusKey(String tableName, Map<String, Object> valMap , Map<String, List<Object[]>> sqls) {
		String addSql="";
		String field="";
		// One id per call, so every "pk_" in this row receives the same generated value.
		String unId = UniqueIdUtil.getId();
		if(valMap.size()==0){
			return;
		}
		List<Object> values = new ArrayList<Object>();
		for(Iterator<Map.Entry<String, Object>> it = valMap.entrySet().iterator(); it.hasNext(); ){
			Map.Entry<String, Object> obj = it.next();
			field +=", "+obj.getKey();
			addSql+=",?";
			values.add(obj.getValue());
		}
		
		addSql+=")";
		field+=")";
		// Turns ", A, B)" into "( A, B)"; the next line turns ",?,?)" into "(?,?)" the same way.
		field=field.replaceFirst(",", "(");			
		addSql=addSql.replaceFirst(",", "(");
		
		PartyEntity org = currentContext.getCurrentOrg();
		// With no current org, "curName_" is replaced by an empty string.
		String orgName="";
		if(BeanUtils.isNotEmpty(org)){
			orgName = org.getName();
		}
		for(int i = 0; i < values.size(); i++){
			// Each non-null value is turned into its String form before the replacements, so
			// numbers and dates are bound as text; null values stay null.
			if(values.get(i) != null){
				values.set(i, values.get(i).toString().replace("pk_", unId).replace("curName_", orgName));
			}
		}

		addSql="insert into "+tableName+field+" values "+addSql;
		
		sqls.computeIfAbsent(addSql, k -> new ArrayList<Object[]>()).add(values.toArray());
	}
	
	/**
	 * 根据条件删除数据,默认使用=
	 * @param tableName
	 * @param whereParams
	 * @param condition 
	 * @attention condition 可为 =、like、in；值中含逗号或使用 in 时按 (值) 形式传参
	 */
	public void deleteDataBySql(String tableName,Map<String, Object> whereParams, String condition) {
		Map<String, List<Object[]>> sqls = new LinkedHashMap<String, List<Object[]>>();
		deleteDataBySql(tableName, whereParams,condition,sqls);
		executeSqlsInTranscation(sqls);
	}
	
	/**
	 * Appends one DELETE to sqls and throws BaseException when there are no where conditions. An
	 * empty condition means "=". A value with no comma, under a condition other than "in", binds a
	 * single "?", wrapped in % signs for "like". A value containing a comma, or any value under
	 * "in", is split on commas into one placeholder each. Example: {CODE_="a,b,c"} with "in" adds
	 * "CODE_ in  (?,?,?) " and binds "a", "b", "c".
	 */
	public void deleteDataBySql(String tableName,Map<String, Object> whereParams, String condition , Map<String, List<Object[]>> sqls) {
		if(BeanUtils.isEmpty(whereParams)){
			throw new BaseException("where clauses is empty!");
		}
		StringBuilder sqlBuilder = new StringBuilder("delete ");
		sqlBuilder.append("FROM ").append(tableName);
		if(StringUtil.isEmpty(condition)){
			condition = "=";
		}
		List<Object[]> args = new ArrayList<Object[]>();
		List<Object> values = new ArrayList<Object>();
		sqlBuilder.append(" where 1=1 ");
		// The LinkedHashMap copy fixes one iteration order, used both for the SQL text and for the
		// values list.
		Map<String, Object> linkedParams = new LinkedHashMap<String, Object>(whereParams);
		Set<Map.Entry<String, Object>> entrySet = linkedParams.entrySet();
		for (Map.Entry<String, Object> entry : entrySet) {
			sqlBuilder.append("AND ");
			String fieldName = entry.getKey();
			Assert.notBlank(fieldName, "字段为空！");
			
			// The value is read through toString(), so each where value must be non-null.
			String fieldValue = entry.getValue().toString();
			
			if(fieldValue.indexOf(",")==-1 && !"in".equalsIgnoreCase(condition)){
				//模糊查询
				if("like".equalsIgnoreCase(condition)){
					values.add("%"+fieldValue+"%");
					sqlBuilder.append(fieldName+" ").append(condition+" ").append("?");
				}else{
					//非模糊查询
					values.add(fieldValue);
					sqlBuilder.append(fieldName+" ").append(condition+" ").append("?");
				}
			}else{
				String[] items = fieldValue.split(",");
				Collections.addAll(values, items);
				sqlBuilder.append(fieldName+" ").append(condition+" ").append(" (?"+",?".repeat(items.length-1)+") ");
			}
		}
		// All conditions share one argument array because the whole WHERE clause is a single
		// statement.
		args.add(values.toArray());
		sqls.put(sqlBuilder.toString(), args);
	}
	
	/**
	 * 
	 * @param tableName
	 * @param queryParams
	 * @param whereParams
	 * @return
	 */
	public List<Map<String, Object>> queryDataForList(String tableName,List<String> queryParams,Map<String, String> whereParams,List<String> groupParams) {
		// Runs the query at once and returns one map per row. The selected columns default to "*",
		// the conditions are equality only, and the group-by columns are joined with commas. Blank
		// field names and blank values throw IllegalArgumentException from hutool's Assert.
		StringBuilder sqlBuilder = new StringBuilder("select ");
		if(BeanUtils.isEmpty(queryParams)){
			sqlBuilder.append("* ");
		}else{
			for (String string : queryParams) {
				sqlBuilder.append(string).append(",");
			}
			// Drops the comma left after the last selected column.
			sqlBuilder.setLength(sqlBuilder.length() - 1);//去个逗号
			sqlBuilder.append(" ");
		}
		sqlBuilder.append("FROM ").append(tableName);
		List<String> values = new ArrayList<String>();
		if(BeanUtils.isNotEmpty(whereParams)){
			sqlBuilder.append(" where 1=1 ");
			Map<String, String> linkedParams = new LinkedHashMap<String, String>(whereParams);
			Set<Map.Entry<String, String>> entrySet = linkedParams.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				sqlBuilder.append("AND ");
				String fieldName = entry.getKey();
				Assert.notBlank(fieldName, "字段为空！");
				String fieldValue = entry.getValue();
				Assert.notBlank(fieldValue, "字段值为空！");
				values.add(fieldValue);
				sqlBuilder.append(fieldName).append("=? ");
			}
		}
		
		if(BeanUtils.isNotEmpty(groupParams)){
			sqlBuilder.append(" GROUP BY ");
			// The comma is added only while another item follows, so the list never ends with a
			// comma.
			for (Iterator<String> iterator = groupParams.iterator(); iterator.hasNext();) {
				String groupBy = iterator.next();
				sqlBuilder.append(groupBy);
				if(iterator.hasNext()){
					sqlBuilder.append(",");
				}
			}
		}
		
		return jdbcTemplate.queryForList(sqlBuilder.toString(), values.toArray());
	}
	
	/**
	 * 
	 * @param tableName
	 * @param queryParams 查询字段参数
	 * @param whereParams where 条件参数
	 * @param groupParams group by 参数
	 * @param condition 查询条件
	 * @return
	 */
	public List<Map<String, Object>> queryListDataByCondition(String tableName,List<String> queryParams,Map<String, String> whereParams,List<String> groupParams,String condition) {
		// Same query shape as queryDataForList, but every condition uses the given operator, with
		// the same comma and "in" splitting as deleteDataBySql. Example: {TYPE_="x"} with "like"
		// binds "%x%". Where conditions and group-by are optional.
		StringBuilder sqlBuilder = new StringBuilder("select ");
		if(StringUtil.isEmpty(condition)){
			condition = "=";
		}
		
		if(BeanUtils.isEmpty(queryParams)){
			sqlBuilder.append("* ");
		}else{
			for (String string : queryParams) {
				sqlBuilder.append(string).append(",");
			}
			sqlBuilder.setLength(sqlBuilder.length() - 1);//去个逗号
			sqlBuilder.append(" ");
		}
		sqlBuilder.append("FROM ").append(tableName);
		List<String> values = new ArrayList<String>();
		if(BeanUtils.isNotEmpty(whereParams)){
			sqlBuilder.append(" where 1=1 ");
			Map<String, String> linkedParams = new LinkedHashMap<String, String>(whereParams);
			Set<Map.Entry<String, String>> entrySet = linkedParams.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				sqlBuilder.append("AND ");
				String fieldName = entry.getKey();
				Assert.notBlank(fieldName, "字段为空！");
				String fieldValue = entry.getValue();
				Assert.notBlank(fieldValue, "字段值为空！");
				if(fieldValue.indexOf(",")==-1 && !"in".equalsIgnoreCase(condition)){
					//模糊查询
					if("like".equalsIgnoreCase(condition)){
						values.add("%"+fieldValue+"%");
						sqlBuilder.append(fieldName+" ").append(condition+" ").append("?");
					}else{
						//非模糊查询
						values.add(fieldValue);
						sqlBuilder.append(fieldName+" ").append(condition+" ").append("?");
					}
				}else{
					String[] items = fieldValue.split(",");
					Collections.addAll(values, items);
					sqlBuilder.append(fieldName+" ").append(condition+" ").append(" (?"+",?".repeat(items.length-1)+") ");
				}
			}
		}
		
		if(BeanUtils.isNotEmpty(groupParams)){
			sqlBuilder.append(" GROUP BY ");
			for (Iterator<String> iterator = groupParams.iterator(); iterator.hasNext();) {
				String groupBy = iterator.next();
				sqlBuilder.append(groupBy);
				if(iterator.hasNext()){
					sqlBuilder.append(",");
				}
			}
		}
		
		return jdbcTemplate.queryForList(sqlBuilder.toString(), values.toArray());
	}

	/**
	 * 字段统计
	 * @param tableName
	 * @param field 统计字段
	 * @param whereParams 统计条件
	 * @return
	 */
	public BigDecimal sum(String tableName,String field,Map<String, String> whereParams) {
		// Sums one column over the rows matching equality conditions and returns ZERO when the sum
		// is null. The driver's number is converted through its String form, so any numeric type
		// it returns becomes a BigDecimal.
		Assert.notBlank(tableName, "表名为空！");
		Assert.notBlank(field, "统计字段为空！");
		StringBuilder sqlBuilder = new StringBuilder("select ");
		sqlBuilder.append("SUM(").append(field).append(") as sum ").append("FROM ").append(tableName);
		List<String> values = new ArrayList<String>();
		if(BeanUtils.isNotEmpty(whereParams)){
			sqlBuilder.append(" where 1=1 ");
			Map<String, String> linkedParams = new LinkedHashMap<String, String>(whereParams);
			Set<Map.Entry<String, String>> entrySet = linkedParams.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				sqlBuilder.append("AND ");
				String fieldName = entry.getKey();
				Assert.notBlank(fieldName, "字段为空！");
				
				String fieldValue = entry.getValue();
				Assert.notBlank(fieldValue, "字段值为空！");
				values.add(fieldValue);
				sqlBuilder.append(fieldName).append("=?");
			}
		}
		List<Map<String, Object>> listData = jdbcTemplate.queryForList(sqlBuilder.toString(), values.toArray());
		// An aggregate query without GROUP BY returns one row, so the first row holds the sum.
		Map<String, Object> sumMap = listData.get(0);
		// SUM over no matching rows yields null
		if(BeanUtils.isNotEmpty(sumMap) && sumMap.get("sum") != null){
			return new BigDecimal(String.valueOf(sumMap.get("sum")));
		}
		return BigDecimal.ZERO;
	}
	/**
	 * 直接操作数据库更新数据
	 * @param tableName
	 * @param updateMap
	 * @param whereMap
	 */
	public void updateData(final String tableName,final Map<String,Object> updateMap,final Map<String,Object> whereMap ) {
		// Builds the update through the four-argument form and runs it in its own transaction.
		Map<String, List<Object[]>> sqls = new LinkedHashMap<String, List<Object[]>>();
		updateData(tableName, updateMap, whereMap,sqls);
		executeSqlsInTranscation(sqls);
		
	}
	
	@SuppressWarnings({ "serial" })
	public void updateData(final String tableName,final Map<String,Object> updateMap,final Map<String,Object> whereMap, Map<String, List<Object[]>> sqls) {
		final StringBuffer updateSql = new StringBuffer();
		
		if(BeanUtils.isEmpty(updateMap)){
			return;
		}
		
		if(BeanUtils.isEmpty(whereMap)){
			return;
		}
		int size = updateMap.size();
		size+=whereMap.size();
		// Sized to hold every SET value followed by every WHERE value, matching the placeholder
		// order in the SQL.
		final Object[] objs = new Object[size];
		
		String field="";
		int count=0;
		for(Iterator<Map.Entry<String, Object>> it = updateMap.entrySet().iterator(); it.hasNext(); ){
			Map.Entry<String, Object> obj = it.next();
			field +=", "+obj.getKey()+"=?";
			objs[count] = obj.getValue();
			count++;
		}
		field = field.replaceFirst(",", "");
		
		// where values follow the update values
		String where=" 1=1";
		for(Iterator<Map.Entry<String, Object>> it = whereMap.entrySet().iterator(); it.hasNext(); ){
			Map.Entry<String, Object> obj = it.next();
			where +=" AND "+obj.getKey()+"=?";
			objs[count] = obj.getValue();
			count++;
		}

		updateSql.append("update "+tableName+" set "+ field + " where "+ where);
		String sql = updateSql.toString();
		List<Object[]> args = new ArrayList<>();
		args.add(objs);
		sqls.put(sql, args);
	}
}
