package com.dallario.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dallario.TestHost;
import com.dallario.encrypt.CodeDecodeBido;
import com.dallario.encrypt.EncryptDecryptBean;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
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
	public void registrationCodeIsCheckedByTheServer() throws Exception {
		new CodeDecodeBido().codeEncryptionSingleStr("919800000001");
		String code = EncryptDecryptBean.getRandomCode();
		assertTrue(code.matches("[0-9]{4}"));
		JSONObject reply = TestHost.post("registration.php", "phone", "919800000001", "name", "Ann",
				"encrypt_code", EncryptDecryptBean.getEncryptedCode());
		assertEquals("1", reply.getString("status"));
		String id = reply.getJSONObject("data").getString("userid");

		String wrong = code.equals("1234") ? "4321" : "1234";
		assertEquals("0", TestHost.post("registration.php", "userid", id, "confirm_code", wrong)
				.getString("status"));
		assertEquals("1", TestHost.post("registration.php", "userid", id, "confirm_code", code)
				.getString("status"));
	}

	@Test
	public void replyThatIsNotJsonGivesNull() {
		assertNull(JSONParser.getInstanceJSONParser().getUserJSONObject(
				"http://stub.example/webservices/no-such-file.txt", new ArrayList<NameValuePair>()));
	}
}
