package com.lc.ibps.base.db.jdbc;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Stand-in for the IBPS platform's JdbcTemplateProvider: runs SQL batches in one transaction
 * on the platform or the tenant database.
 */
public class JdbcTemplateProvider {

	private final DataSource dataSource;
	private final DataSource tenantDataSource;

	public JdbcTemplateProvider(DataSource dataSource, DataSource tenantDataSource) {
		this.dataSource = dataSource;
		this.tenantDataSource = tenantDataSource;
	}

	public void executeSqlsInTranscation(Map<String, List<Object[]>> sqls) {
		execute(dataSource, sqls, null);
	}

	public void executeSqlsInTranscation(Map<String, List<Object[]>> sqls, Function<Void, Void> function) {
		execute(dataSource, sqls, function);
	}

	public void executeSqlsInTranscation4Tenant(Map<String, List<Object[]>> sqls) {
		execute(tenantDataSource, sqls, null);
	}

	public void executeSqlsInTranscation4Tenant(Map<String, List<Object[]>> sqls, Function<Void, Void> function) {
		execute(tenantDataSource, sqls, function);
	}

	/**
	 * 按顺序执行全部SQL，参数为空时直接执行，否则每组参数执行一次；回调在同一事务内最后执行
	 */
	private void execute(DataSource ds, Map<String, List<Object[]>> sqls, Function<Void, Void> function) {
		JdbcTemplate jdbcTemplate = new JdbcTemplate(ds);
		new TransactionTemplate(new DataSourceTransactionManager(ds)).executeWithoutResult(status -> {
			for (Map.Entry<String, List<Object[]>> entry : sqls.entrySet()) {
				if (entry.getValue() == null) {
					jdbcTemplate.execute(entry.getKey());
				} else {
					jdbcTemplate.batchUpdate(entry.getKey(), entry.getValue());
				}
			}
			if (function != null) {
				function.apply(null);
			}
		});
	}

}
