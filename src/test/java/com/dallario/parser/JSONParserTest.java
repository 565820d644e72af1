/*
 * Runs under Robolectric and asserts that the shared JSONParser's getUserJSONObject returns null
 * for a plain-text file URL with an empty parameter list; setUp calls TestHost.server() before
 * each test.
 */
package com.dallario.parser;

import static org.junit.Assert.assertNull;

import com.dallario.TestHost;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

	@Before
	public void setUp() throws Exception {
		TestHost.server();
	}

	@Test
	public void replyThatIsNotJsonGivesNull() {
		assertNull(JSONParser.getInstanceJSONParser().getUserJSONObject(
				"http://stub.example/webservices/no-such-file.txt", new ArrayList<NameValuePair>()));
	}
}
