/*
 * Checks the table scripting bean jdbcScript against two databases: the platform one, reached
 * through the "jdbcTemplate" bean, and the tenant one, reached through "tenantDataSource". Each
 * test creates its own table, calls the script methods, then reads rows back with plain
 * JdbcTemplate queries to check inserts, updates, deletes, queries, sums and transactional
 * batches. The overloads that take an extra SQL map only collect statements, which
 * executeSqlsInTranscation later runs together. The context is built once per class, so tables
 * outlive the test that made them and table names must not repeat.
 */
package com.lc.ibps.platform.script.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lc.ibps.base.core.engine.script.ScriptRunner;
import com.lc.ibps.base.core.exception.BaseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public class JdbcScriptTest {

	private static ClassPathXmlApplicationContext context;
	private static JdbcScript jdbcScript;
	/**
	 * platform and tenant read the two databases directly, without going through jdbcScript, so
	 * the checks do not rely on the code under test.
	 */
	private static JdbcTemplate platform;
	private static JdbcTemplate tenant;

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext(ScriptRunner.CONFIG_LOCATIONS);
		jdbcScript = context.getBean("jdbcScript", JdbcScript.class);
		platform = context.getBean("jdbcTemplate", JdbcTemplate.class);
		// The tenant database is reached through its DataSource bean, wrapped here in a new
		// JdbcTemplate.
		tenant = new JdbcTemplate(context.getBean("tenantDataSource", DataSource.class));
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	/** 建表并插入 a(1)、b(2)、c(3) 三行 */
	private static String table(JdbcTemplate db, String name) {
		// A plain CREATE TABLE fails on a name that already exists, and tables persist across
		// tests, so every call needs a fresh name. ORG_ is left null in all three rows.
		db.execute("CREATE TABLE " + name + " (ID_ VARCHAR(32) PRIMARY KEY, NAME_ VARCHAR(32), ORG_ VARCHAR(32), N_ INT)");
		db.execute("INSERT INTO " + name + " (ID_, NAME_, N_) VALUES ('1', 'a', 1), ('2', 'b', 2), ('3', 'c', 3)");
		return name;
	}

	/**
	 * Arguments alternate key and value, and an odd count throws ArrayIndexOutOfBoundsException.
	 * LinkedHashMap keeps the pairs in the order given.
	 */
	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Map<String, String> strings(Object... pairs) {
		// The raw cast only changes the declared type; the values are not checked to be strings.
		return (Map) map(pairs);
	}

	private static List<String> names(JdbcTemplate db, String table) {
		// Rows come back ordered by ID_, a string column, which matches numeric order for the
		// one-digit ids used here.
		return db.queryForList("SELECT NAME_ FROM " + table + " ORDER BY ID_", String.class);
	}

	@Test
	public void executeSqlsRunsEachArgumentRowAndCallbackInOrder() {
		String t = table(platform, "T_EXEC");
		Map<String, List<Object[]>> sqls = new LinkedHashMap<>();
		// Two argument rows make this insert run twice. A null list, as on the update below, runs
		// the statement as it is.
		sqls.put("INSERT INTO T_EXEC (ID_, NAME_) VALUES (?, ?)", Arrays.asList(new Object[] {"4", "d"}, new Object[] {"5", "e"}));
		sqls.put("UPDATE T_EXEC SET NAME_ = 'x' WHERE ID_ = '1'", null);
		// The callback runs after the statements, so it sees row e and deletes it. The expected x,
		// b, c, d shows that all three steps took effect in map order.
		jdbcScript.executeSqlsInTranscation(sqls, v -> {
			platform.update("DELETE FROM T_EXEC WHERE NAME_ = 'e'");
			return null;
		});
		assertEquals(Arrays.asList("x", "b", "c", "d"), names(platform, t));
	}

	@Test
	public void failingStatementOrCallbackRollsBackWholeMap() {
		String t = table(platform, "T_ROLLBACK");
		Map<String, List<Object[]>> sqls = new LinkedHashMap<>();
		sqls.put("DELETE FROM T_ROLLBACK", null);
		// T_NOWHERE does not exist, so this statement fails after the delete has run. The three
		// rows still present prove the delete was rolled back.
		sqls.put("INSERT INTO T_NOWHERE VALUES (1)", null);
		try {
			jdbcScript.executeSqlsInTranscation(sqls);
			fail();
		} catch (RuntimeException e) {
			assertEquals(3, names(platform, t).size());
		}
		// With only the delete left the statements succeed, so the throwing callback alone must
		// roll them back.
		sqls.remove("INSERT INTO T_NOWHERE VALUES (1)");
		try {
			jdbcScript.executeSqlsInTranscation(sqls, v -> {
				throw new BaseException("callback");
			});
			fail();
		} catch (BaseException e) {
			assertEquals(3, names(platform, t).size());
		}
	}

	@Test
	public void tenantVariantsReachOnlyTheTenantDatabase() {
		String t = table(tenant, "T_TENANT");
		// Rows 1 and 2 are deleted, once without and once with a callback. Row 3 is then renamed x
		// by id, and the row named x gets N_ 9, which leaves the single value 9.
		jdbcScript.executeSqlsInTranscation4Tenant(Collections.singletonMap("DELETE FROM T_TENANT WHERE ID_ = '1'", null));
		jdbcScript.executeSqlsInTranscation4Tenant(Collections.singletonMap("DELETE FROM T_TENANT WHERE ID_ = '2'", null), v -> null);
		jdbcScript.updateDataByBusValue2("3", t, map("NAME_", "x"));
		jdbcScript.updateDataByBusKeyAndValue2("NAME_", "x", t, map("N_", 9));
		assertEquals(Collections.singletonList(9), tenant.queryForList("SELECT N_ FROM T_TENANT", Integer.class));
		// The platform database must have no T_TENANT table, which shows the tenant methods never
		// touched it.
		assertEquals(0, (int) platform.queryForObject("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'T_TENANT'", Integer.class));
	}

	@Test
	public void updateByIdOrBusinessKey() {
		String t = table(platform, "T_UPDATE");
		jdbcScript.updateDataByBusValue("1", t, map("NAME_", "x"));
		// Updates the row whose NAME_ is b and sets both columns, so row 2 becomes y with N_ 7.
		jdbcScript.updateDataByBusKeyAndValue("NAME_", "b", t, map("NAME_", "y", "N_", 7));
		// An empty column map leaves row 3 untouched, so the next update, on NAME_ c and N_ 3,
		// still finds it.
		jdbcScript.updateDataByBusValue("3", t, map());
		jdbcScript.updateData(t, map("NAME_", "z"), map("NAME_", "c", "N_", 3));
		// An update with no conditions is expected to change nothing; otherwise every name would
		// read w.
		jdbcScript.updateData(t, map("NAME_", "w"), map());
		assertEquals(Arrays.asList("x", "y", "z"), names(platform, t));
		// Only row 2 carries N_ 7 after the updates, so the sum over NAME_ y is 7.
		assertEquals(7, jdbcScript.sum(t, "N_", strings("NAME_", "y")).intValue());
	}

	@Test
	public void addReplacesPkAndCurrentOrgName() {
		platform.execute("CREATE TABLE T_ADD (ID_ VARCHAR(32), ORG_ VARCHAR(32), NOTE_ VARCHAR(32))");
		// The values "pk_" and "curName_" are replaced: ID_ gets a numeric generated id and ORG_
		// gets the current org's name, expected to be Head office. The quote in it's must be
		// stored as typed.
		jdbcScript.addDataByBusKey("T_ADD", map("ID_", "pk_", "ORG_", "curName_", "NOTE_", "it's"));
		Map<String, Object> row = platform.queryForMap("SELECT * FROM T_ADD");
		assertTrue(((String) row.get("ID_")).matches("\\d+"));
		assertEquals("Head office", row.get("ORG_"));
		assertEquals("it's", row.get("NOTE_"));
		// A null value is written as SQL NULL, not as the text null.
		jdbcScript.addDataByBusKey("T_ADD", map("ID_", "2", "NOTE_", null));
		assertEquals(null, platform.queryForObject("SELECT NOTE_ FROM T_ADD WHERE ID_ = '2'", String.class));
	}

	@Test
	public void deleteByEqualLikeOrIn() {
		String t = table(platform, "T_DELETE");
		platform.execute("INSERT INTO T_DELETE (ID_, NAME_) VALUES ('4', 'ab'), ('5', 'd')");
		// A null operator means equality, so a is removed but ab stays.
		jdbcScript.deleteDataBySql(t, map("NAME_", "a"), null);
		assertEquals(Arrays.asList("b", "c", "ab", "d"), names(platform, t));
		// like with b removes both b and ab, so the match is not made only on the whole value.
		jdbcScript.deleteDataBySql(t, map("NAME_", "b"), "like");
		assertEquals(Arrays.asList("c", "d"), names(platform, t));
		// in splits c,d on the comma and removes both remaining rows.
		jdbcScript.deleteDataBySql(t, map("NAME_", "c,d"), "in");
		assertTrue(names(platform, t).isEmpty());
	}

	@Test(expected = BaseException.class)
	public void deleteWithoutConditionsThrows() {
		// An empty condition map must throw rather than delete every row. T_DELETE need not exist
		// yet, since test order is not fixed.
		jdbcScript.deleteDataBySql("T_DELETE", map(), "=");
	}

	@Test
	public void queryWithFieldsConditionsAndGroupBy() {
		String t = table(platform, "T_QUERY");
		// Rows 1 and 2 get ORG_ o and row 3 keeps null, so the condition below leaves N_ values 1
		// and 2.
		platform.execute("UPDATE T_QUERY SET ORG_ = 'o' WHERE ID_ <> '3'");
		// Grouping by ORG_ over the two matching rows gives one row whose TOTAL is 1 + 2 = 3. It
		// is read as Number because the database decides the type of SUM.
		List<Map<String, Object>> rows = jdbcScript.queryDataForList(t, Arrays.asList("ORG_", "SUM(N_) AS TOTAL"), strings("ORG_", "o"), Arrays.asList("ORG_"));
		assertEquals(1, rows.size());
		assertEquals(3L, ((Number) rows.get(0).get("TOTAL")).longValue());
		// Null fields, conditions and grouping select every column of all three rows.
		assertEquals(3, jdbcScript.queryDataForList(t, null, null, null).size());
	}

	@Test
	public void queryByEqualLikeOrIn() {
		String t = table(platform, "T_CONDITION");
		// The last argument chooses the operator as in deleteDataBySql: null means equality, like
		// finds no x, and in with a,c matches two rows. The fourth argument is left null in all
		// three calls.
		assertEquals(1, jdbcScript.queryListDataByCondition(t, null, strings("NAME_", "a"), null, null).size());
		assertEquals(0, jdbcScript.queryListDataByCondition(t, null, strings("NAME_", "x"), null, "like").size());
		assertEquals(2, jdbcScript.queryListDataByCondition(t, Arrays.asList("ID_"), strings("NAME_", "a,c"), null, "in").size());
	}

	@Test
	public void sumUnderConditionsIsZeroWithoutRows() {
		String t = table(platform, "T_SUM");
		// Without conditions the sum covers all rows: 1 + 2 + 3 = 6.
		assertEquals(6, jdbcScript.sum(t, "N_", null).intValue());
		assertEquals(2, jdbcScript.sum(t, "N_", strings("NAME_", "b")).intValue());
		// A condition that matches no row must give 0, not null.
		assertEquals(0, jdbcScript.sum(t, "N_", strings("NAME_", "x")).intValue());
		platform.execute("CREATE TABLE T_SUM_DECIMAL (P_ DECIMAL(12,2))");
		platform.execute("INSERT INTO T_SUM_DECIMAL VALUES (1.25), (2147483647)");
		// The sum 1.25 + 2147483647 = 2147483648.25 is above Integer.MAX_VALUE, so it must come
		// back as an exact BigDecimal. assertEquals on BigDecimal also compares the scale, so both
		// decimal places must be kept.
		assertEquals(new BigDecimal("2147483648.25"), jdbcScript.sum("T_SUM_DECIMAL", "P_", null));
	}

	@Test
	public void collectedSqlsRunAtOnce() {
		String t = table(platform, "T_BATCH");
		Map<String, List<Object[]>> sqls = new LinkedHashMap<>();
		// Passing the map only records statements and argument rows, and the names checked below
		// show the table is unchanged until the map is run.
		jdbcScript.addDataByBusKey(t, map("ID_", "4", "NAME_", "d"), sqls);
		jdbcScript.addDataByBusKey(t, map("ID_", "5", "NAME_", "e"), sqls);
		jdbcScript.updateDataByBusValue("1", t, map("NAME_", "x"), sqls);
		jdbcScript.updateDataByBusKeyAndValue("NAME_", "b", t, map("N_", 5), sqls);
		jdbcScript.updateData(t, map("N_", 6), map("ID_", "3"), sqls);
		jdbcScript.deleteDataBySql(t, map("NAME_", "c"), "=", sqls);
		// Six calls yield five entries: the two inserts produce the same statement and are
		// expected to share one key with two argument rows.
		assertEquals(5, sqls.size());
		assertEquals(Arrays.asList("a", "b", "c"), names(platform, t));
		// The map runs in insertion order, so row 3 gets N_ 6 and is then deleted. That leaves x,
		// b, d and e, with row 2's N_ at 5.
		jdbcScript.executeSqlsInTranscation(sqls);
		assertEquals(Arrays.asList("x", "b", "d", "e"), names(platform, t));
		assertEquals(5, jdbcScript.sum(t, "N_", strings("NAME_", "b")).intValue());
	}

	@Test
	public void scriptFileRunsAgainstTheBeans() throws Exception {
		File script = File.createTempFile("script", ".groovy");
		script.deleteOnExit();
		// A Groovy map literal keeps key order, so CREATE runs before INSERT. The script's last
		// expression is its result, and ScriptRunner.main prints it.
		Files.writeString(script.toPath(), "jdbcScript.executeSqlsInTranscation(['CREATE TABLE T_SCRIPT (N_ INT)': null, 'INSERT INTO T_SCRIPT VALUES (4)': null])\n"
				+ "'sum=' + jdbcScript.sum('T_SCRIPT', 'N_', null)");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer to capture that printed result. The finally block
		// restores it even if the script fails.
		System.setOut(new PrintStream(printed, true));
		try {
			// main builds its own context from the same config files and binds every IScript bean
			// under its bean name; jdbcScript reaches the script as such a binding.
			ScriptRunner.main(new String[] {script.getPath()});
		} finally {
			System.setOut(out);
		}
		assertEquals("sum=4", printed.toString().trim());
	}

}
