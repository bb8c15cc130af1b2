/*
 * Checks that PushResult reads the base fields and its data items, and that toString writes back
 * exactly the JSON it parsed, with the same key order, even when the data array is empty.
 */
package com.elvario.junglerunner.net;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.junit.Test;

public class PushResultTest {

	private static final String PAYLOAD = "{\"result\":\"0\",\"message\":\"\",\"nexttime\":\"3600\",\"data\":["
			+ "{\"tid\":\"1\",\"type\":\"2\",\"title\":\"a\",\"content\":\"b\",\"lcontent\":\"c\",\"time\":\"0\",\"times\":\"1\"},"
			+ "{\"tid\":\"2\",\"type\":\"3\",\"title\":\"d\",\"content\":\"e\",\"lcontent\":\"f\",\"time\":\"20991231000000\",\"times\":\"2\"}]}";

	@Test
	public void readsAndWritesBackTheSamePayload() throws Exception {
		PushResult result = new PushResult();
		result.fromJSONString(PAYLOAD);
		assertEquals("0", result.getResult());
		assertEquals("3600", result.getNexttime());
		assertEquals("e", result.getList().get(1).getContent());
		assertEquals(PAYLOAD, result.toString());
	}

	@Test
	public void anEmptyDataArrayIsWrittenBackEmpty() throws Exception {
		PushResult result = new PushResult();
		// Cuts PAYLOAD just after the data array's opening bracket and closes it, keeping result,
		// message and nexttime as they were.
		String empty = PAYLOAD.substring(0, PAYLOAD.indexOf('[') + 1) + "]}";
		result.fromJSONString(empty);
		assertEquals(0, result.getList().size());
		assertEquals(empty, result.toString());
	}

	@Test(expected = JSONException.class)
	public void aMissingKeyInAnItemAbortsTheParse() throws Exception {
		// Renaming only the second item's times key is enough: one missing item key makes the
		// whole fromJSONString call throw.
		new PushResult().fromJSONString(PAYLOAD.replace("\"times\":\"2\"", "\"other\":\"2\""));
	}
}
