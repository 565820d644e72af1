/*
 * Tests for translated calls, each with one end played by the app's screens and the other by the
 * test. The test posts to the stub server for the other user, reads the pushes the server queued
 * per device token, and hands status 1 and 2 pushes to the app as GCM broadcasts. The far end's
 * audio side is a FarEnd relay socket that sends and reads call frames. Opened screens are
 * recorded with their log tags so tearDown can destroy them in order and wait for each socket to
 * close. The usual sequence is users, then dial or ring, then answer, then speech frames and
 * hang-up.
 */
package com.dallario.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.os.Vibrator;
import android.media.MediaPlayer;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallario.TestHost;
import com.dallario.bean.FriendDetails;
import com.dallario.parser.BidoJsonToListParser;
import com.dallario.util.BidoUtil;
import com.dallario.util.ConstantsBido;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import stubserver.StubServer;

/**
 * Translated calls. Each test drives one end of the call through the app's screens; the
 * other device is played by the test: its HTTP posts, and a plain web socket client on the relay
 * that sends and reads the frames the other screen would (the two screens of one process would
 * share BidoUtil's call flags, which real devices never do).
 */
@RunWith(RobolectricTestRunner.class)
public class TranslatedCallTest {

	/**
	 * Static, so phone numbers stay unique across tests in one run: users takes two per call,
	 * "91973" + 100 gives "91973100", then "91973101", and so on.
	 */
	private static int nextPhone = 100;

	private Application app;
	private StubServer server;
	/**
	 * Controllers of the opened screens, torn down in order in tearDown.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	/**
	 * Kept parallel to screens: the entry at index i is the log tag of screen i, used to wait for
	 * its "Connection lost." line.
	 */
	private final List<String> tags = new ArrayList<String>();
	/**
	 * Far end of the current call, set by answer or ring and closed in tearDown.
	 */
	private FarEnd far;
	/**
	 * Pushes already polled from the server but not yet claimed, per token; push takes out only
	 * the one it matched, so the rest stay for later calls.
	 */
	private final Map<String, List<JSONObject>> queued = new HashMap<String, List<JSONObject>>();

	@Before
	public void setUp() throws Exception {
		server = TestHost.server();
		app = RuntimeEnvironment.getApplication();
		// A static flag outlives each test, so it is cleared before any screen reads it.
		BidoUtil.isCallDisconnected = false;
	}

	@After
	public void tearDown() throws Exception {
		for (int i = 0; i < screens.size(); i++) {
			final String tag = tags.get(i);
			// Pausing, stopping and destroying the screen closes its socket; the next screen waits
			// for that close before the next test connects.
			screens.get(i).pause().stop().destroy();
			// The screens share one static socket: wait until it has closed for the next test.
			TestHost.waitFor(() -> logged(tag, "Connection lost."));
		}
		// Null when a test never got as far as answer or ring.
		if (far != null) {
			far.closeBlocking();
		}
	}

	// ---------------------------------------------------------------- place a call

	@Test
	public void callerPlacesCallAndSeesTheAnswer() throws Exception {
		// ids[0] is the caller signed in on the app, ids[1] the callee, ids[2] the caller's phone.
		String[] ids = users(true);
		DialActivity dial = dial(ids[0], ids[1], "ENGLISH", "FRENCH");

		// The status 1 push to the callee names the call caller_callee: ids "7" and "8" give
		// "7_8", with both chosen languages.
		JSONObject data = push(token(ids[1]), "1").getJSONObject("data");
		assertEquals(ids[0] + "_" + ids[1], data.getString("callid"));
		assertEquals("ENGLISH", data.getString("callerlang"));
		assertEquals("FRENCH", data.getString("calleelang"));

		answer(dial, ids);
		// A timer text beginning with 00:00 shows the call clock has started after the answer.
		TestHost.waitFor(() -> ((TextView) dial.findViewById(R.id.tv_dialTimer)).getText().toString().startsWith("00:00"));
		assertEquals(View.VISIBLE, dial.findViewById(R.id.ll_speakDialer).getVisibility());
		// No speech frame has come in yet, so no voice-data check may have been started.
		assertNull(forResult(dial, TextToSpeech.Engine.ACTION_CHECK_TTS_DATA));
	}

	@Test
	public void unpaidCalleeLanguageOpensThePurchasePrompt() throws Exception {
		String[] ids = users(true);
		// The callee's language is GERMAN, which the caller has not bought, so placing the call
		// leads to the purchase prompt.
		TestHost.post("actiontolang.php", "userid", ids[1], "action", "set", "language", "GERMAN");
		CallingActivity calling = call(ids[0], ids[1], "ENGLISH", "GERMAN");

		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("To call Bela you need to purchase GERMAN language.", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The purchase screen is started through the main looper, so it is idled before reading
		// the started intent.
		shadowOf(Looper.getMainLooper()).idle();
		Intent purchase = shadowOf(calling).getNextStartedActivity();
		assertEquals(LanguagePurchaseActivity.class.getName(), purchase.getComponent().getClassName());
		assertEquals(Arrays.asList("GERMAN"), purchase.getSerializableExtra(ConstantsBido.KEY_LANGUAGE_ARRAYLIST_OBJECT));
		// The call never reached the server, so the callee's token got no push.
		assertTrue(server.pollPushes(token(ids[1])).isEmpty());
	}

	@Test
	public void refusedCallShowsTheServerMessage() throws Exception {
		String[] ids = users(true);
		// A third user with no device token, unlike the two from users; the server refuses the
		// call with the message checked below.
		String phoneC = "91973" + (nextPhone++);
		String chandra = TestHost.registerUser(phoneC, "Chandra");
		TestHost.contacts(ids[0], phoneC);
		final CallingActivity calling = call(ids[0], chandra, "ENGLISH", "FRENCH");

		TestHost.waitFor(() -> "Chandra is not reachable right now.".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// No dial screen is started for a refused call.
		assertNull(shadowOf(calling).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- receive a call

	@Test
	public void calleeRingsAnswersAndClosesWhenTheCallerHangsUp() throws Exception {
		// Collecting players before the screen opens makes the ringtone player the entry at index
		// 0.
		final List<MediaPlayer> players = ringtones();
		String[] ids = users(false);
		BidoReceiver receiver = ring(ids, "ENGLISH", "FRENCH");
		assertEquals("Asha", ((TextView) receiver.findViewById(R.id.tv_callerNameReceive)).getText().toString());
		// Ringing vibrates for 500 ms.
		assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(players.get(0).isPlaying());

		// Answering stops the ringtone, swaps the answer buttons for the Speak panel and sends an
		// updateCaller frame with RECEIVED to the far end.
		receiver.findViewById(R.id.tv_callReceive).performClick();
		assertFalse(players.get(0).isPlaying());
		assertEquals(View.GONE, receiver.findViewById(R.id.ll_callReceive).getVisibility());
		assertEquals(View.VISIBLE, receiver.findViewById(R.id.ll_speakReceiver).getVisibility());
		JSONObject answer = far.next("updateCaller");
		assertEquals(ids[1], answer.getString("from"));
		assertEquals("RECEIVED", answer.getString("disconnect_type"));
		// The server also pushes RECEIVED to the caller's token; this waits for it and removes it
		// from queued.
		push(token(ids[0]), "2", "RECEIVED");

		// The caller hangs up: his END_OF_CALL comes to this device as a status 2 push.
		TestHost.post("bidocalldisconnect.php", "from", ids[0], "to", ids[1], "disconnect_type", "END_OF_CALL",
				"calltype", "translated");
		// Only the callee's push is delivered, as the app plays the callee here; the caller's
		// token is left unread.
		deliver(push(token(ids[1]), "2", "END_OF_CALL"));
		TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog closing = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Call ended by Asha.", shadowOf(closing).getMessage().toString());
		closing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen finishes through the main looper after the dialog button.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(receiver.isFinishing());
	}

	@Test
	public void ignoredCallTellsTheCaller() throws Exception {
		final List<MediaPlayer> players = ringtones();
		String[] ids = users(false);
		BidoReceiver receiver = ring(ids, "ENGLISH", "FRENCH");

		receiver.findViewById(R.id.tv_callIgnore).performClick();
		assertFalse(players.get(0).isPlaying());
		assertTrue(receiver.isFinishing());
		// Ignoring finishes the screen and makes the server send the caller an IGNORE push whose
		// message names the callee.
		assertEquals("Bela is busy right now.", push(token(ids[0]), "2", "IGNORE").getJSONObject("data").getString("message"));
	}

	// ---------------------------------------------------------------- talk

	@Test
	public void callerSpeechIsTranslatedAndTheReplySpokenInHisLanguage() throws Exception {
		String[] ids = users(true);
		// The caller has bought German, and the language sync has stored it.
		TestHost.post("actiontolang.php", "userid", ids[0], "action", "set", "language", "GERMAN");
		// Stores the caller's credentials with GERMAN added to TestHost.LANGUAGES, then calls
		// initUserCredentialPrefValue, so the dial screen is set up with German as the caller's
		// language.
		MainHelper.setUserCredentialPrefValue(app, ids[0], ids[2], "Asha", TestHost.LANGUAGES + ",GERMAN");
		MainHelper.initUserCredentialPrefValue(app);
		DialActivity dial = dial(ids[0], ids[1], "GERMAN", "ENGLISH");
		answer(dial, ids);

		dial.findViewById(R.id.btnSpeakDial).performClick();
		// The policy is set after Speak is tapped and before the recogniser result arrives;
		// penaltyLog only logs, so a network call on the main thread would not fail the test but
		// the policy check below still runs.
		StrictMode.ThreadPolicy strict = new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(strict);
		// The recogniser must have been asked for de-DE, the locale of the caller's language.
		recognise(dial, "de-DE", "Hallo Freund");
		// The far end reads the English translation of the German speech from a call frame with a
		// non-empty message.
		assertEquals("Hello Friend", far.next("call", "message").getString("message"));
		// The translation ran off the main thread, which keeps its StrictMode policy.
		assertEquals(strict.toString(), StrictMode.getThreadPolicy().toString());

		far.frame("call", "message", "danke");
		// An incoming frame starts a voice-data check; speak passes it and completes the engine's
		// init, after which the frame text is spoken as received in German.
		TextToSpeech tts = speak(dial, Locale.GERMANY);
		assertEquals(Locale.GERMANY, shadowOf(tts).getCurrentLanguage());
		assertEquals("danke", shadowOf(tts).getLastSpokenText());
		// The next frame's engine replaces this one, which is shut down.
		far.frame("call", "message", "bitte");
		// The second frame gets a new engine and the first one is shut down, so only one engine
		// lives at a time.
		assertTrue(speak(dial, Locale.GERMANY) != tts && shadowOf(tts).isShutdown());
	}

	@Test
	public void calleeSpeechIsTranslatedAndTheReplySpokenInHerLanguage() throws Exception {
		String[] ids = users(false);
		// The callee's language is SPANISH; the caller speaks ENGLISH.
		TestHost.post("actiontolang.php", "userid", ids[1], "action", "set", "language", "SPANISH");
		BidoReceiver receiver = ring(ids, "ENGLISH", "SPANISH");
		receiver.findViewById(R.id.tv_callReceive).performClick();

		receiver.findViewById(R.id.btnSpeakReceiver).performClick();
		StrictMode.ThreadPolicy strict = new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(strict);
		// The recogniser must ask for es-ES, the callee's locale.
		recognise(receiver, "es-ES", "hola amigo");
		assertEquals("hello friend", far.next("call", "message").getString("message"));
		assertEquals(strict.toString(), StrictMode.getThreadPolicy().toString());

		far.frame("call", "message", "gracias");
		// Incoming frame text is spoken as received, in Spanish.
		TextToSpeech tts = speak(receiver, new Locale("es", "ES"));
		assertEquals(new Locale("es", "ES"), shadowOf(tts).getCurrentLanguage());
		assertEquals("gracias", shadowOf(tts).getLastSpokenText());
		far.frame("call", "message", "adios");
		TextToSpeech last = speak(receiver, new Locale("es", "ES"));
		assertTrue(last != tts && shadowOf(tts).isShutdown());

		receiver.findViewById(R.id.tv_endCallReceiver).performClick();
		assertTrue(receiver.isFinishing());
		// Hanging up makes the server push END_OF_CALL to the caller's token.
		push(token(ids[0]), "2", "END_OF_CALL");
		// Closed, the screen stops its call clock and speech engine, and the keyguard is back on.
		screens.remove(0).pause().stop().destroy();
		tags.remove(0);
		TestHost.waitFor(() -> logged("BidoReceiver", "Connection lost."));
		final TextView clock = (TextView) receiver.findViewById(R.id.tv_receiveTimer);
		String shown = clock.getText().toString();
		// A running clock would have moved on by at least a second, so an unchanged text after 1.5
		// s and a looper idle shows it stopped.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, clock.getText().toString());
		assertTrue(shadowOf(last).isShutdown());
		assertTrue(shadowOf(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("t")).isEnabled());
	}

	// ---------------------------------------------------------------- hang up

	@Test
	public void hangingUpTellsTheCalleeAndSavesTheCall() throws Exception {
		// final, because ids is used inside the waitFor lambda.
		final String[] ids = users(true);
		DialActivity dial = dial(ids[0], ids[1], "ENGLISH", "FRENCH");
		answer(dial, ids);

		dial.findViewById(R.id.tv_endDialCall).performClick();
		assertTrue(dial.isFinishing());
		// Hanging up sends the callee an END_OF_CALL push whose message names the caller.
		assertEquals("Call ended by Asha.", push(token(ids[1]), "2", "END_OF_CALL").getJSONObject("data").getString("message"));
		// The call history is written asynchronously, so the test waits until the caller's
		// outgoing list answers with status 1.
		TestHost.waitFor(() -> "1".equals(TestHost.post("bidocallhistory.php", "userid", ids[0], "type", "outgoing")
				.getString("status")));
		JSONObject row = TestHost.post("bidocallhistory.php", "userid", ids[1], "type", "incoming")
				.getJSONArray("data").getJSONObject(0);
		assertEquals("Asha", row.getString("up_name"));
	}

	// ---------------------------------------------------------------- the two ends

	/**
	 * Caller Asha and callee Bela, friends, each with a device token; this app is signed in as the
	 * caller or as the callee, and the other one is another device.
	 */
	private String[] users(boolean appIsCaller) throws Exception {
		// Each call takes two fresh numbers from nextPhone.
		String phoneA = "91973" + (nextPhone++), phoneB = "91973" + (nextPhone++);
		// Exactly one of the two is signed in on the app; the other exists only on the server.
		String a = appIsCaller ? TestHost.signIn(phoneA, "Asha") : TestHost.registerUser(phoneA, "Asha");
		String b = appIsCaller ? TestHost.registerUser(phoneB, "Bela") : TestHost.signIn(phoneB, "Bela");
		// Only the caller's contact list gets the callee's number.
		TestHost.contacts(a, phoneB);
		for (String id : new String[] { a, b }) {
			// Both users get a device token derived from their id, so push can find their pushes
			// by token.
			TestHost.post("devicetoken.php", "userid", id, "token_id", token(id), "app_install_by", "playstore");
		}
		// ids[2] is the caller's phone, used when rewriting the caller's credentials.
		return new String[] { a, b, phoneA };
	}

	private static String token(String userId) {
		// Token for id "7" is "tc-token-7".
		return "tc-token-" + userId;
	}

	/** Opens the calling screen for a friend as the contact list does, and places a translated call. */
	private CallingActivity call(String me, String friendId, String myLang, String theirLang) throws Exception {
		FriendDetails friend = null;
		// The friend object comes from the same contact list parser the app uses on
		// contactlist.php.
		for (FriendDetails f : BidoJsonToListParser.getBidoJsontoListParserInstance()
				.getFriendContactList(TestHost.post("contactlist.php", "userid", me))) {
			if (f.getFriendId().equals(friendId)) {
				friend = f;
			}
		}
		// The LAUNCHER extra CONTACTS, with the friend object, is how the contact list opens this
		// screen.
		Intent intent = new Intent(app, CallingActivity.class).putExtra("LAUNCHER", "CONTACTS")
				.putExtra(ConstantsBido.KEY_ARRAYLIST_OBJECT, friend);
		CallingActivity calling = Robolectric.buildActivity(CallingActivity.class, intent).setup().get();
		// Choosing a translated call opens the language dialog; both spinners are set and Done
		// places the call.
		calling.findViewById(R.id.tv_translated_calling).performClick();
		Dialog languages = ShadowDialog.getLatestDialog();
		pick((Spinner) languages.findViewById(R.id.spinner_lang1_caller1), myLang);
		pick((Spinner) languages.findViewById(R.id.spinner_lang2_callee2), theirLang);
		languages.findViewById(R.id.done_btn).performClick();
		return calling;
	}

	/**
	 * Selects the last position whose item equals language and idles the main looper so the
	 * selection settles; the assert fails if the spinner has no such item.
	 */
	private void pick(Spinner spinner, String language) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(language)) {
				spinner.setSelection(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(language, spinner.getSelectedItem());
	}

	/** Places the call and opens the dial screen it starts, once its socket has joined the call. */
	private DialActivity dial(String me, String friendId, String myLang, String theirLang) throws Exception {
		final CallingActivity calling = call(me, friendId, myLang, theirLang);
		// The dial screen is started asynchronously after the server accepts the call.
		TestHost.waitFor(() -> shadowOf(calling).peekNextStartedActivity() != null);
		Intent intent = shadowOf(calling).getNextStartedActivity();
		assertEquals(DialActivity.class.getName(), intent.getComponent().getClassName());
		// The tag DialActivity is the screen's log tag, checked for connectDevice and later for
		// "Connection lost.".
		return open(DialActivity.class, intent, "DialActivity");
	}

	/** The callee answers: its screen sends the frame that BidoReceiver.updateCaller sends. */
	private void answer(final DialActivity dial, String[] ids) throws Exception {
		// The far end joins the call caller_callee as the callee.
		far = new FarEnd(ids[0] + "_" + ids[1], ids[1]);
		far.send(new JSONObject().put("from", ids[1]).put("to", ids[0]).put("disconnect_type", "RECEIVED")
				.put("chat_task", "updateCaller").toString());
		// The dial screen shows "in call" once the RECEIVED frame has arrived.
		TestHost.waitFor(() -> "in call".equals(((TextView) dial.findViewById(R.id.tvCallStatus)).getText().toString()));
	}

	/** The caller (another device) dials this app's user, and the status 1 push opens the receiver screen. */
	private BidoReceiver ring(String[] ids, String callerLang, String calleeLang) throws Exception {
		// The far end joins the call caller_callee as the caller before the call is placed.
		far = new FarEnd(ids[0] + "_" + ids[1], ids[0]);
		TestHost.post("bidocalling.php", "caller", ids[0], "callee", ids[1], "callerlang", callerLang, "calleelang",
				calleeLang, "callingtime", String.valueOf(System.currentTimeMillis()));
		deliver(push(token(ids[1]), "1"));
		// The push handler starts BidoReceiver from the application, so the started intent is read
		// from the application shadow.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(BidoReceiver.class.getName(), intent.getComponent().getClassName());
		BidoReceiver receiver = open(BidoReceiver.class, intent, "BidoReceiver");
		// The server sends ENGAGE to the caller once the callee's screen is up; this waits for it
		// and removes it from queued.
		push(token(ids[0]), "2", "ENGAGE");
		return receiver;
	}

	/**
	 * Builds and sets up the screen, records its controller and tag for tearDown, and only returns
	 * once the screen has logged connectDevice under its tag, meaning its socket has joined the
	 * call.
	 */
	private <T extends Activity> T open(Class<T> screen, Intent intent, final String tag) throws Exception {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		tags.add(tag);
		TestHost.waitFor(() -> logged(tag, "connectDevice"));
		return controller.get();
	}

	/**
	 * Substring match over every log line recorded under the tag.
	 */
	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static List<MediaPlayer> ringtones() {
		// A synchronized list filled by the create listener with every MediaPlayer created; the
		// 1000 ms media info lets each player prepare.
		final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<MediaPlayer>());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		return players;
	}

	// ---------------------------------------------------------------- the host's part

	/** Waits for the push of that status (and disconnect type) the server queued for a device token. */
	private JSONObject push(final String token, final String status, final String... type) throws Exception {
		final JSONObject[] found = new JSONObject[1];
		if (!queued.containsKey(token)) {
			queued.put(token, new ArrayList<JSONObject>());
		}
		// Each poll moves newly arrived pushes into queued, then scans them all; the last match
		// wins. With no match found[0] stays null, remove(null) returns false because queued holds
		// no nulls, and waitFor keeps polling. A type argument restricts status 2 pushes by
		// data.disconnect_type.
		TestHost.waitFor(() -> {
			for (String m : server.pollPushes(token)) {
				queued.get(token).add(new JSONObject(m));
			}
			for (JSONObject p : queued.get(token)) {
				if (p.getString("status").equals(status)
						&& (type.length == 0 || p.getJSONObject("data").getString("disconnect_type").equals(type[0]))) {
					found[0] = p;
				}
			}
			return queued.get(token).remove(found[0]);
		});
		return found[0];
	}

	/** Delivers a push as GCM does: the RECEIVE broadcast, whose receiver starts the intent service. */
	private void deliver(JSONObject push) {
		// The RECEIVE action with the app's package category and the push JSON under message is
		// what the app's GCM receiver handles.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.dallario.main")
				.putExtra("message", push.toString()));
		// Runs the receiver so it can start the intent service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		// The started service intent is handled directly on the test thread.
		Robolectric.buildIntentService(GCMBidoIntentService.class, service).handleIntent();
	}

	/** The recogniser opened by Speak, in the speaker's language, returns what was said. */
	private void recognise(Activity screen, String languageCode, String said) throws Exception {
		// Other intents started for a result are skipped; the result hands back a single
		// recognised phrase under EXTRA_RESULTS.
		ShadowActivity.IntentForResult recogniser = forResult(screen, RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		assertEquals(languageCode, recogniser.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		shadowOf(screen).receiveResult(recogniser.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(said))));
	}

	/** The next activity the screen started for a result with that action (skipping others), or null. */
	private static ShadowActivity.IntentForResult forResult(Activity screen, String action) {
		ShadowActivity.IntentForResult next;
		// Each started-for-result intent is taken off the shadow's queue, so non-matching ones are
		// gone for later calls too; returns null once the queue is empty.
		while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null && !action.equals(next.intent.getAction())) {
		}
		return next;
	}

	/** A frame came in: the voice-data check passes and the engine starts, with the voice installed. */
	private TextToSpeech speak(final Activity screen, Locale voice) throws Exception {
		final ShadowActivity.IntentForResult[] check = new ShadowActivity.IntentForResult[1];
		// The check is started when a frame arrives, so the test waits for it.
		TestHost.waitFor(() -> (check[0] = forResult(screen, TextToSpeech.Engine.ACTION_CHECK_TTS_DATA)) != null);
		shadowOf(screen).receiveResult(check[0].intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		// The voice must be marked available before onInit, or the engine's setLanguage would find
		// it missing.
		ShadowTextToSpeech.addLanguageAvailability(voice);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The shadow does not call the init listener by itself, so it is called with SUCCESS on
		// the newest engine.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	/** The other device's socket on the relay, joined to the call. */
	private static class FarEnd extends TestHost.RelaySocket {
		/**
		 * Stamped into every frame this socket sends.
		 */
		private final String chatId, userId;

		FarEnd(String chatId, String userId) throws Exception {
			this.chatId = chatId;
			this.userId = userId;
			// Waits for the connection, then joins the call with a connectDevice frame and an
			// empty message.
			connectBlocking();
			frame("connectDevice", "message", "");
		}

		void frame(String task, String key, String value) throws Exception {
			// frame("call", "message", "danke") sends chatid, chat_task "call", userid and message
			// "danke" in one JSON object.
			send(new JSONObject().put("chatid", chatId).put("chat_task", task).put("userid", userId).put(key, value)
					.toString());
		}

		/** The next frame of that task (with a non-empty value under key, when given), waiting for it. */
		JSONObject next(final String task, final String... key) throws Exception {
			final JSONObject[] found = new JSONObject[1];
			TestHost.waitFor(() -> {
				// frames belongs to the relay socket and is locked while scanning; the first match
				// is removed and returned at once, so the loop never goes on over a changed list.
				// With a key, frames whose value under it is empty are skipped, and frames of
				// other tasks stay for later calls.
				synchronized (frames) {
					for (JSONObject f : frames) {
						if (f.optString("chat_task").equals(task) && (key.length == 0 || f.optString(key[0]).length() > 0)) {
							found[0] = f;
							frames.remove(f);
							return true;
						}
					}
				}
				return false;
			});
			return found[0];
		}
	}
}
