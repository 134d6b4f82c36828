/*
 * Base class for script support classes: subclasses get an injected current context, a
 * JdbcTemplate and a JdbcTemplateProvider. Its four methods pass a map of SQL statements, each
 * with its list of parameter rows, straight to the provider. They come in a plain form and a
 * tenant form, each with or without a callback.
 */
package com.lc.ibps.platform.script.script;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.base.core.engine.script.IScript;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 脚本基类
 */
public class BaseScript implements IScript {

	@Resource
	protected CurrentContext currentContext;

	@Resource
	protected JdbcTemplate jdbcTemplate;

	@Autowired
	protected JdbcTemplateProvider jdbcTemplateProvider;

	public void executeSqlsInTranscation(Map<String, List<Object[]>> sqls) {
		jdbcTemplateProvider.executeSqlsInTranscation(sqls);
	}

	public void executeSqlsInTranscation4Tenant(Map<String, List<Object[]>> sqls) {
		jdbcTemplateProvider.executeSqlsInTranscation4Tenant(sqls);
	}

	/**
	 * The callback is handed to the provider unchanged, so when and whether it runs is decided
	 * there.
	 */
	public void executeSqlsInTranscation(Map<String, List<Object[]>> sqls, Function<Void, Void> function) {
		jdbcTemplateProvider.executeSqlsInTranscation(sqls, function);
	}

	public void executeSqlsInTranscation4Tenant(Map<String, List<Object[]>> sqls, Function<Void, Void> function) {
		jdbcTemplateProvider.executeSqlsInTranscation4Tenant(sqls, function);
	}

}
