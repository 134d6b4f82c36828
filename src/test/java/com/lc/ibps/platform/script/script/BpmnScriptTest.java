/*
 * Tests the process scripting bean bpmnScript, taken from a Spring context that is built once
 * before all tests and closed after them. Some tests call pure helpers that compare values and
 * read fields from JSON or plain text. The others start flows under business ids and then look up
 * instances, open task ids and the status left by agree or oppose, so each assertion reads state
 * built by the calls before it.
 */
package com.lc.ibps.platform.script.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lc.ibps.base.core.engine.script.ScriptRunner;
import com.lc.ibps.base.core.exception.BaseException;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class BpmnScriptTest {

	/**
	 * Both fields are static, so one context and one bpmnScript serve every test. Process
	 * instances started in one test stay visible to the next, so each test uses business ids that
	 * no other test starts.
	 */
	private static ClassPathXmlApplicationContext context;
	private static BpmnScript bpmnScript;

	@BeforeClass
	public static void start() {
		// CONFIG_LOCATIONS is the same pair of Spring files ScriptRunner.main loads, so these
		// tests see the beans a script file would see.
		context = new ClassPathXmlApplicationContext(ScriptRunner.CONFIG_LOCATIONS);
		bpmnScript = context.getBean("bpmnScript", BpmnScript.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@Test
	public void jugeValueComparesByGreaterOrLess() {
		assertTrue(bpmnScript.jugeValue(3, 2, ">"));
		assertFalse(bpmnScript.jugeValue(2, 2, ">"));
		assertTrue(bpmnScript.jugeValue(1, 2, "<"));
		// A null operator is expected to give false, even for equal values, rather than throw.
		assertFalse(bpmnScript.jugeValue(2, 2, null));
	}

	@Test
	public void singleParseReadsObjectArrayOrPlainValue() {
		assertEquals("a", bpmnScript.singleParse("{\"name\":\"a\",\"n\":1}", "name"));
		// A key the object lacks gives an empty string rather than null.
		assertEquals("", bpmnScript.singleParse("{\"name\":\"a\"}", "other"));
		// For an array only the first element is read, so the result is "b", not "c".
		assertEquals("b", bpmnScript.singleParse("[{\"name\":\"b\"},{\"name\":\"c\"}]", "name"));
		// Numbers come back as text: 1 reads as "1".
		assertEquals("1", bpmnScript.singleParse("[{\"n\":1}]", "n"));
		assertEquals("", bpmnScript.singleParse("[{\"n\":1}]", "other"));
		// Text that is neither a JSON object nor an array comes back unchanged.
		assertEquals("abc", bpmnScript.singleParse("abc", "name"));
	}

	@Test
	public void mutiParseSplitsStringsAndCollectsArrayFields() {
		// Type "string" splits on commas and needs no field, so null is passed.
		assertEquals(Arrays.asList("a", "b"), bpmnScript.mutiParse("a,b", null, "string"));
		// Type "json" collects field v from each element. The second "x" is dropped and the
		// element holding only w adds nothing, which leaves two values. Sorting makes the check
		// independent of the order returned.
		assertEquals(Arrays.asList("x", "y"), bpmnScript.mutiParse("[{\"v\":\"x\"},{\"v\":\"y\"},{\"v\":\"x\"},{\"w\":\"z\"}]", "v", "json").stream().sorted().toList());
		// An unknown type gives an empty list.
		assertTrue(bpmnScript.mutiParse("a", null, "xml").isEmpty());
	}

	@Test(expected = BaseException.class)
	public void mutiParseRejectsJsonObject() {
		// With type "json", a single object instead of an array must raise BaseException.
		bpmnScript.mutiParse("{\"v\":\"x\"}", "v", "json");
	}

	@Test
	public void startByDataIdOrDataAndFindInstances() {
		// startFlowByDataId returns the new instance id, and the lookup by business key s1 must
		// hand back that same id.
		String instId = bpmnScript.startFlowByDataId("s1", "flow");
		// startFlowByData takes the business key from the id field of the JSON, here s2.
		bpmnScript.startFlowByData("{\"id\":\"s2\",\"name\":\"n\"}", "flow");
		assertEquals(instId, bpmnScript.queryInstancesByBizId("s1").getDataResult().get(0).getId());
		bpmnScript.startFlowByDataId("55", "flow");
		// The list overload returns the instances whose business key is in the list. s1, s2 and
		// the instance started as "55" match, the last reached through the Integer 55. s3 was
		// never started, which gives 3.
		assertEquals(3, bpmnScript.queryInstanceByBizId(Arrays.asList((Object) "s1", "s2", 55, "s3")).getDataResult().size());
		// The String overload only answers whether any instance exists for that key.
		assertTrue(bpmnScript.queryInstanceByBizId("s2"));
		assertFalse(bpmnScript.queryInstanceByBizId("s3"));
		assertTrue(bpmnScript.queryInstancesByBizId("s3").getDataResult().isEmpty());
	}

	@Test(expected = IllegalArgumentException.class)
	public void startWithoutFlowKeyFails() {
		// A missing flow key is expected to surface as IllegalArgumentException.
		bpmnScript.startFlowByDataId("s4", null);
	}

	@Test
	public void taskIdsOfCurrentOrGivenUser() {
		bpmnScript.startFlowByDataId("t1", "flow");
		String taskIds = bpmnScript.getBpmTaskIds("t1", null);
		// With a null user the current user's tasks are returned. One new instance has one open
		// task, so the result is a single numeric id with no comma.
		assertTrue(taskIds.matches("\\d+"));
		// Getting the same ids for user "1" shows that "1" is the current user here. User "2"
		// holds no task and gets an empty string.
		assertEquals(taskIds, bpmnScript.getBpmTaskIds("t1", "1"));
		assertEquals("", bpmnScript.getBpmTaskIds("t1", "2"));
	}

	@Test
	public void taskIdsNeedExactlyOneInstance() {
		bpmnScript.startFlowByDataId("t2", "flow");
		bpmnScript.startFlowByDataId("t2", "flow");
		// t2 has two instances and t3 has none, but getBpmTaskIds needs exactly one. The message
		// tells which case failed: "不唯一" (not unique) for t2 and "没启动" (not started) for t3.
		for (String bizId : new String[] {"t2", "t3"}) {
			try {
				bpmnScript.getBpmTaskIds(bizId, null);
				fail();
			} catch (BaseException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(bizId.equals("t2") ? "不唯一" : "没启动"));
			}
		}
	}

	@Test
	public void agreeClosesTheTaskAndSetsTheStatus() {
		bpmnScript.startFlowByDataId("a1", "flow");
		bpmnScript.startFlowByDataId("a2", "flow");
		// A started instance reads as running until its open task is completed.
		assertEquals("running", bpmnScript.getActionStatus("a1"));
		bpmnScript.doFlowAgree("a1");
		// The async variant is checked straight after the call, so its status must already have
		// changed by then.
		bpmnScript.doFlowAgreeAsync("a2");
		assertEquals("agree", bpmnScript.getActionStatus("a1"));
		assertEquals("agree", bpmnScript.getActionStatus("a2"));
		// After agreeing, the instance has no open task left, so no task id is returned.
		assertEquals("", bpmnScript.getBpmTaskIds("a1", null));
		// A business key with no instance gives an empty status, not an error.
		assertEquals("", bpmnScript.getActionStatus("a3"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void agreeWithoutOpenTaskFails() {
		bpmnScript.startFlowByDataId("a4", "flow");
		bpmnScript.doFlowAgree("a4");
		// The first agree closed a4's only task. A second agree finds none and is expected to
		// throw IllegalArgumentException.
		bpmnScript.doFlowAgree("a4");
	}

	@Test
	public void agreeOrOpposeSeveralRecords() {
		for (String bizId : new String[] {"b1", "b2", "b3", "b4"}) {
			bpmnScript.startFlowByDataId(bizId, "flow");
		}
		// The batch methods take business keys joined by commas, not task ids.
		bpmnScript.doFlowAgreeBatch("b1,b2");
		bpmnScript.doFlowOpposeBatch("b3,b4");
		assertEquals(Arrays.asList("agree", "agree", "oppose", "oppose"), Arrays.asList(bpmnScript.getActionStatus("b1"),
				bpmnScript.getActionStatus("b2"), bpmnScript.getActionStatus("b3"), bpmnScript.getActionStatus("b4")));
	}

}
