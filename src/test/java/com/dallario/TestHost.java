/*
 * Gives Robolectric tests one place to drive the stub server and the app's network setup. server()
 * points JSONParser at the stub through the dallario.server property and starts it. post,
 * registerUser and contacts then act as other devices through that same JSONParser, and signIn
 * also makes the app itself that user. waitFor idles the main looper while background work
 * finishes, and follow launches the next started activity. PhoneBook serves contacts from a static
 * list, and RelaySocket records the relay frames it receives.
 */
package com.dallario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.content.Intent;
import android.os.Looper;


import org.robolectric.Robolectric;

import com.dallario.encrypt.CodeDecodeBido;
import com.dallario.encrypt.EncryptDecryptBean;
import com.dallario.main.MainHelper;
import com.dallario.parser.JSONParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The host's part in tests: the stub server, the server setting, the main looper and pushes. */
public final class TestHost {

	private TestHost() {
	}

	/**
	 * The same list is registered on the server and saved in the app's credentials by signIn, so
	 * both sides agree.
	 */
	public static final String LANGUAGES = "ENGLISH,FRENCH";

	public static StubServer server() throws Exception {
		// Set before starting, so every later JSONParser call, the app's own included, goes to the
		// stub's HTTP port.
		System.setProperty("dallario.server", "http://127.0.0.1:" + StubServer.DEFAULT_HTTP_PORT);
		return StubServer.startDefault();
	}

	/** Posts a form to a webservices2 endpoint of the stub server, as the app's JSONParser does. */
	public static JSONObject post(String endpoint, String... keyValues) {
		// keyValues alternate key and value, so its length must be even:
		// ("userid","7","action","set") gives two form fields.
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (int i = 0; i < keyValues.length; i += 2) {
			form.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
		}
		// This host is never contacted: serverUrl replaces it with the stub's and keeps
		// /webservices2/<endpoint>.
		return JSONParser.getInstanceJSONParser().getUserJSONObject(
				"http://stub.example/webservices2/" + endpoint, form);
	}

	/** Registers and confirms a user on the stub server (another device) and returns its id. */
	public static String registerUser(String phone, String name) throws Exception {
		// Runs first; the EncryptDecryptBean values sent below are read after it.
		new CodeDecodeBido().codeEncryptionSingleStr(phone);
		// The new id comes from the reply's data.userid; a null reply makes this throw.
		String id = post("registration.php", "phone", phone, "name", name, "imei", "0",
				"country", "India", "country_iso_code", "+91", "language", LANGUAGES,
				"encrypt_code", EncryptDecryptBean.getEncryptedCode(), "app_install_by", "playstore")
				.getJSONObject("data").getString("userid");
		// The second post confirms the registration with the random code.
		post("registration.php", "userid", id, "confirm_code", EncryptDecryptBean.getRandomCode(),
				"device_date", "2026-12-15 10:00");
		return id;
	}

	/** Registers a user and makes this app that registered user, as ConfirmationActivity leaves it. */
	public static String signIn(String phone, String name) throws Exception {
		String id = registerUser(phone, name);
		// Credentials are saved, the registered flag is set, and initUserCredentialPrefValue runs
		// last, in that order, as the app would find them after confirming.
		MainHelper.setUserCredentialPrefValue(RuntimeEnvironment.getApplication(), id, phone, name, LANGUAGES);
		MainHelper.setUserRegisPrefValue(RuntimeEnvironment.getApplication(), true);
		MainHelper.initUserCredentialPrefValue(RuntimeEnvironment.getApplication());
		return id;
	}

	/** Uploads a user's phone book, so that the registered users among it become friends. */
	public static void contacts(String userId, String... phones) throws Exception {
		org.json.JSONArray list = new org.json.JSONArray();
		for (String phone : phones) {
			// Each contact is named "c" plus its phone, for example "c5551234".
			list.put(new JSONObject().put("contactName", "c" + phone).put("contactPhone", phone));
		}
		post("storecontacts.php", "userid", userId, "contacts", list.toString());
	}

	/** Runs the main looper until the condition holds (AsyncTasks and sockets work on other threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling runs the tasks already posted to the main looper, such as AsyncTask results,
			// before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			Boolean ok;
			try {
				ok = condition.call();
			} catch (RuntimeException e) {
				// A RuntimeException counts as not yet, so a condition may read state that is not
				// ready.
				ok = false;
			}
			if (Boolean.TRUE.equals(ok)) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			// Short pause so other threads can progress between checks.
			Thread.sleep(30);
		}
	}

	/** Starts the activity of the next intent the app started from this activity. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// The activity's own start record is checked first, then the application's, which catches
		// starts made through the application context.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(from.getApplication()).getNextStartedActivity();
		}
		// Matches on the component's class name; a null intent or another target fails the test.
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next);
		}
		// setup() drives the activity through create, start and resume.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** The phone's contacts provider (none under Robolectric): contacts and their phone numbers. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Static, so it keeps its rows across tests until cleared.
		 */
		public static final List<String[]> rows = new ArrayList<String[]>(); // { name, number }

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				for (int i = 0; i < rows.size(); i++) {
					// Contact ids start at 1, so row 0 gets _ID 1; every contact claims a phone
					// number.
					c.addRow(new Object[] { i + 1, rows.get(i)[0], "1" });
				}
				return c;
			}
			// Phone numbers of one contact: "contact_id = <id>".
			int id = Integer.parseInt(selection.substring(selection.indexOf('=') + 1).trim());
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			// The id from the selection is 1-based: "contact_id = 2" returns the number in
			// rows.get(1).
			c.addRow(new Object[] { rows.get(id - 1)[1] });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A device's socket on the stub server's relay; it keeps every frame it receives. */
	public static class RelaySocket extends WebSocketClient {
		/**
		 * Synchronized because onMessage runs on the socket's own thread while tests read the
		 * list.
		 */
		public final List<JSONObject> frames = Collections.synchronizedList(new ArrayList<JSONObject>());

		public RelaySocket() {
			super(URI.create("ws://127.0.0.1:" + StubServer.DEFAULT_WS_PORT));
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
		}

		@Override
		public void onMessage(String message) {
			try {
				frames.add(new JSONObject(message));
			} catch (Exception e) {
				// A frame that is not JSON throws out of onMessage instead of being stored.
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}
	}
}
