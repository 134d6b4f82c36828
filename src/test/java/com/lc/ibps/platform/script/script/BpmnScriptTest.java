package com.lc.ibps.platform.script.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lc.ibps.base.core.exception.BaseException;

import java.util.Arrays;

import org.junit.Test;

public class BpmnScriptTest {

	private final BpmnScript parser = new BpmnScript();

	@Test
	public void jugeValueComparesByGreaterOrLess() {
		assertTrue(parser.jugeValue(3, 2, ">"));
		assertFalse(parser.jugeValue(2, 2, ">"));
		assertTrue(parser.jugeValue(1, 2, "<"));
		assertFalse(parser.jugeValue(2, 2, null));
	}

	@Test
	public void singleParseReadsObjectArrayOrPlainValue() {
		assertEquals("a", parser.singleParse("{\"name\":\"a\",\"n\":1}", "name"));
		assertEquals("", parser.singleParse("{\"name\":\"a\"}", "other"));
		assertEquals("b", parser.singleParse("[{\"name\":\"b\"},{\"name\":\"c\"}]", "name"));
		assertEquals("abc", parser.singleParse("abc", "name"));
	}

	@Test
	public void mutiParseSplitsStringsAndCollectsArrayFields() {
		assertEquals(Arrays.asList("a", "b"), parser.mutiParse("a,b", null, "string"));
		assertEquals(Arrays.asList("x", "y"), parser.mutiParse("[{\"v\":\"x\"},{\"v\":\"y\"},{\"v\":\"x\"},{\"w\":\"z\"}]", "v", "json").stream().sorted().toList());
		assertTrue(parser.mutiParse("a", null, "xml").isEmpty());
	}

	@Test(expected = BaseException.class)
	public void mutiParseRejectsJsonObject() {
		parser.mutiParse("{\"v\":\"x\"}", "v", "json");
	}

}
