/*
 * Runs a direct voice call end to end on both call screens: each test loops once with SIP reported
 * as supported, which opens SipCallingActivity, and once without, which opens PjSipCallActivity.
 * The test plays the far end in two ways. It posts the peer's status and cancel requests to the
 * stub server through TestHost, and it drives the far side of the call through SipManager or
 * Endpoint. place and receive reach an open call screen, talk waits for the call to be
 * established, and assertEnded checks the duration dialog and the server status and then destroys
 * the screen through screenController. The SipManager.supported flag and the screenController
 * field are shared by the helpers and reset in tearDown.
 */
package com.dallario.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.sip.SipManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dallario.TestHost;
import com.dallario.bean.FriendDetails;
import com.dallario.pjsip.PjSipCallActivity;
import com.dallario.service.BidoBackgroundService;
import com.dallario.util.ConstantsBido;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Endpoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import stubserver.StubServer;

/** Direct calls over the SIP stand-in and over pjsua2; the test plays the far end. */
@RunWith(RobolectricTestRunner.class)
public class DirectCallTest {

	/**
	 * Added to the time-based suffix so that two setUps in the same millisecond still get
	 * different phone numbers.
	 */
	private static int serial = 0;

	private StubServer server;
	private Application app;
	private String me, peer, myPhone, peerPhone;
	/**
	 * The call screen opened last by open. assertEnded and the tests destroy it, and tearDown
	 * destroys it only if it is still alive.
	 */
	private ActivityController<? extends Activity> screenController;

	@Before
	public void setUp() throws Exception {
		server = TestHost.server();
		app = RuntimeEnvironment.getApplication();
		// A time of ...123456 ms with serial 3 gives "1234563", so the numbers become 9811234563
		// and 9821234563. Only the last digit of serial is used.
		String unique = String.valueOf(System.currentTimeMillis() % 1000000) + (serial++ % 10);
		myPhone = "981" + unique;
		peerPhone = "982" + unique;
		me = TestHost.signIn(myPhone, "Asha");
		peer = TestHost.registerUser(peerPhone, "Ravi");
		// Both users get a token derived from their phone number, so server.pollPushes("t" +
		// phone) later collects exactly the pushes addressed to that user.
		TestHost.post("devicetoken.php", "userid", me, "token_id", "t" + myPhone, "app_install_by", "playstore");
		TestHost.post("devicetoken.php", "userid", peer, "token_id", "t" + peerPhone, "app_install_by", "playstore");
	}

	@After
	public void tearDown() {
		// place and ring change this flag. It is set back so that the next test starts with SIP
		// supported.
		SipManager.supported = true;
		// Most paths have already destroyed the screen. Destroying it twice would fail, so it is
		// checked first.
		if (screenController != null && !screenController.get().isDestroyed()) {
			screenController.destroy();
		}
	}

	@Test
	public void placeCallEndedByButton() throws Exception {
		for (boolean sip : new boolean[] { true, false }) {
			// The history count is taken before the call, because the server keeps users across
			// passes and only the increase can be checked.
			int saved = history(me);
			Activity screen = place(sip);
			// the callee's phone got the status-21 push and reports itself ready
			assertTrue(server.pollPushes("t" + peerPhone).toString().contains("\"status\":\"21\""));
			// The test, acting as the callee's phone, reports itself ready with hit_num 1. The
			// caller's polling is waiting for exactly this report.
			TestHost.post("directcallstatus.php", "userid", peer, "other_user", me, "hit_num", "1", "usertype", "callee");
			TestHost.waitFor(() -> ConstantsBido.getCallStatus(app)); // ringing back
			if (sip) {
				// Only the SIP screen is checked for the End Call label while ringing back.
				assertEquals(screen.getString(R.string.end_call_str), callButton(screen).getText().toString());
			}
			answerFarEnd(sip);
			talk(screen);
			callButton(screen).performClick();
			assertEnded(screen, me, peer);
			// The call is saved asynchronously after the hang-up, so the test waits for exactly
			// one more entry rather than reading once.
			TestHost.waitFor(() -> history(me) == saved + 1);
		}
	}

	@Test
	public void receiveCallEndedByFarEnd() throws Exception {
		for (boolean sip : new boolean[] { true, false }) {
			Activity screen = receive(sip);
			assertEquals("Ravi is calling", ((TextView) screen.findViewById(R.id.tv_calleeName)).getText().toString());
			screen.findViewById(R.id.tv_callReceive).performClick();
			talk(screen);
			if (sip) {
				// The far end hangs up here. The ended check below therefore has the peer as
				// caller and this user as callee.
				SipManager.endLastCall();
			} else {
				Endpoint.endLastCall();
			}
			assertEnded(screen, peer, me);
			assertEquals(0, history(me)); // only the caller saves the call
		}
	}

	@Test
	public void receiveCallIgnored() throws Exception {
		for (boolean sip : new boolean[] { true, false }) {
			Activity screen = receive(sip);
			screen.findViewById(R.id.tv_callIgnore).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Ignoring the call closes the screen at once, without the duration dialog that an
			// ended call shows.
			assertTrue(screen.isFinishing());
			assertNull(alert());
			// the far end's call is declined
			assertTrue(sip ? SipManager.lastCall().getState() == 0 : !Endpoint.lastCall().isActive());
			screenController.destroy();
			// the closed screen lets the device sleep and lock again, and keeps no deleted call
			assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
			// A lock made after the screen is destroyed reads as enabled only if the screen
			// re-enabled the keyguard it had disabled.
			assertTrue(shadowOf(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("t")).isEnabled());
			assertNull(PjSipCallActivity.currentCall);
		}
	}

	@Test
	public void hangUpWhileOffline() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		for (boolean sip : new boolean[] { true, false }) {
			Activity screen = receive(sip);
			screen.findViewById(R.id.tv_callReceive).performClick();
			talk(screen);
			// The network is gone only for the hang-up click. It is restored right after, so the
			// ended status asserted next must still reach the server from a hang-up made while
			// offline.
			shadowOf(cm).setActiveNetworkInfo(null);
			callButton(screen).performClick();
			shadowOf(cm).setActiveNetworkInfo(online);
			assertEnded(screen, peer, me);
		}
	}

	@Test
	public void callerGaveUpBeforeCalleeReady() throws Exception {
		for (boolean sip : new boolean[] { true, false }) {
			Intent next = ring(sip);
			// The peer cancels after the push but before the call screen opens, so the screen's
			// first status request already sees the cancel.
			TestHost.post("bidocalldisconnect.php", "from", peer, "to", me, "disconnect_type", "CANCEL", "calltype", "direct");
			final Activity screen = open(sip, next);
			// the callee's status request answers "0": the screen closes instead of waiting behind its dialog
			TestHost.waitFor(() -> screen.isFinishing());
			screenController.destroy();
			// Taking the cancel push here keeps it out of the pushes that ring hands to the app on
			// the next pass.
			server.pollPushes("t" + myPhone); // the caller's cancel
		}
	}

	@Test
	public void endCallBroadcastEndsCall() throws Exception {
		for (boolean sip : new boolean[] { true, false }) {
			Activity screen = receive(sip);
			screen.findViewById(R.id.tv_callReceive).performClick();
			talk(screen);
			BidoBackgroundService.sendCallEndBroadcast();
			TestHost.waitFor(() -> alert() != null);
			AlertDialog first = alert();
			// The first report already ended the call. assertSame proves that the second report
			// raised no second dialog.
			BidoBackgroundService.sendCallEndBroadcast(); // a second offline report finds no call
			shadowOf(Looper.getMainLooper()).idle();
			assertSame(first, alert());
			assertEnded(screen, peer, me);
		}
	}

	@Test
	public void calleeNeverReady() throws Exception {
		// The first pass polls with a free main looper. The second pass lets the scheduled polls
		// fall due while nothing runs, and the same final dialog must still appear.
		for (boolean busyUi : new boolean[] { false, true }) {
			Activity screen = place(true);
			if (busyUi) { // the main thread is held up until the polls pass the tenth
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(32000);
			}
			// Ten polls 3 s apart take 30 s. The 40 s deadline leaves margin, and the loop idles
			// the looper so that each due poll can run.
			long end = System.currentTimeMillis() + 40000; // ten polls, 3 s apart
			while (alert() == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			assertEquals("Please dial after some time.", message(alert()));
			// The neutral button is the dialog's only exit, and it must close the call screen.
			alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(screen.isFinishing());
			screenController.destroy();
		}
	}

	/** Calls the peer from CallingActivity's direct-call button and opens the call screen it starts. */
	private Activity place(boolean sip) throws Exception {
		// This flag decides which call screen CallingActivity starts, and open checks that choice
		// against the same flag.
		SipManager.supported = sip;
		ShadowAlertDialog.reset();
		FriendDetails friend = new FriendDetails();
		friend.setFriendId(peer);
		friend.setFriendName("Ravi");
		friend.setFriendPhone(peerPhone);
		// An empty icon URL is passed so the screen has no picture to load.
		friend.setFriendIconURL("");
		Intent intent = new Intent(app, CallingActivity.class).putExtra("LAUNCHER", "CONTACTS")
				.putExtra(ConstantsBido.KEY_ARRAYLIST_OBJECT, friend);
		final CallingActivity calling = Robolectric.buildActivity(CallingActivity.class, intent).setup().get();
		calling.findViewById(10).performClick(); // tv_direct_calling
		// The direct-call button starts the call screen only after its own server round trip. peek
		// waits without consuming, and get then takes the intent.
		TestHost.waitFor(() -> shadowOf(calling).peekNextStartedActivity() != null);
		return open(sip, shadowOf(calling).getNextStartedActivity());
	}

	/** The peer calls: the status-21 push reaches the app, the call screen registers, the INVITE rings. */
	private Activity receive(boolean sip) throws Exception {
		final Activity screen = open(sip, ring(sip));
		// the caller's poll sees this side ready, then dials
		TestHost.waitFor(() -> "1".equals(TestHost.post("directcallstatus.php", "userid", peer, "other_user", me,
				"hit_num", "1", "usertype", "caller").getString("status")));
		if (sip) {
			assertTrue(SipManager.deliverIncomingCall("sip:" + peerPhone + "@caller"));
		} else {
			assertTrue(Endpoint.deliverIncomingCall());
		}
		// The receive buttons become visible only after the incoming call reaches the screen, so
		// their visibility marks the ring.
		TestHost.waitFor(() -> screen.findViewById(R.id.ll_callReceive).getVisibility() == View.VISIBLE);
		return screen;
	}

	/** The peer calls: the status-21 push reaches the app, which starts the call screen (returned). */
	private Intent ring(boolean sip) throws Exception {
		SipManager.supported = sip;
		ShadowAlertDialog.reset();
		// The peer places a direct call to this user. The server answers by pushing to this user's
		// token.
		TestHost.post("bidocalling.php", "caller", peer, "callee", me, "callerlang", "direct_call", "calleelang",
				"direct_call", "callingtime", String.valueOf(System.currentTimeMillis()));
		for (String message : server.pollPushes("t" + myPhone)) {
			// Each push is delivered as the C2DM RECEIVE ordered broadcast, scoped to the app's
			// package, just as the platform would deliver it.
			app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
					.addCategory(app.getPackageName()).putExtra("message", message), null);
			shadowOf(Looper.getMainLooper()).idle();
			// The receiver only starts the intent service. The service is built here and
			// onHandleIntent is called on the test thread, so the push is fully handled before the
			// next one.
			Intent push = shadowOf(app).getNextStartedService();
			Robolectric.buildService(GCMBidoIntentService.class, push).create().get().onHandleIntent(push);
		}
		// Handling the status-21 push starts the call screen, and its intent is returned for open.
		return shadowOf(app).getNextStartedActivity();
	}

	private Activity open(boolean sip, Intent next) {
		Class<? extends Activity> expected = sip ? SipCallingActivity.class : PjSipCallActivity.class;
		// Fails if the app chose the other call screen for the current SipManager.supported value.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		screenController = Robolectric.buildActivity(expected, next).setup();
		return screenController.get();
	}

	private static void answerFarEnd(boolean sip) {
		if (sip) {
			SipManager.answerLastCall();
		} else {
			Endpoint.answerLastCall();
		}
	}

	/** The call is established: the receive buttons go, the speaker shows and the timer counts. */
	private static void talk(Activity screen) throws Exception {
		final TextView timer = (TextView) screen.findViewById(R.id.tv_dialTimer);
		// Waiting for the first counted second proves that the timer started, which happens only
		// once the call is established.
		TestHost.waitFor(() -> "00:00:01".equals(timer.getText().toString()));
		assertEquals(View.GONE, screen.findViewById(R.id.ll_callReceive).getVisibility());
		assertEquals(View.VISIBLE, callButton(screen).getVisibility());
	}

	/** The duration dialog shows, the server has the call ended, and OK closes the screen. */
	private void assertEnded(Activity screen, final String caller, final String callee) throws Exception {
		TestHost.waitFor(() -> alert() != null);
		AlertDialog dialog = alert();
		// The duration has to be under ten seconds, so the prefix matches "00:00:0" followed by
		// one digit.
		assertTrue(message(dialog).startsWith("Call Duration : 00:00:0"));
		// The server status is read from the caller's side until it turns to "Call ended.",
		// because the app reports the end asynchronously.
		TestHost.waitFor(() -> "Call ended.".equals(TestHost.post("directcallstatus.php", "userid", caller,
				"other_user", callee, "hit_num", "1", "usertype", "caller").getString("statusMsg")));
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		screenController.destroy();
	}

	private static TextView callButton(Activity screen) {
		// Both screens expose the same public button field. Any other Activity type fails the
		// cast.
		return screen instanceof SipCallingActivity ? ((SipCallingActivity) screen).tv_CallingButton
				: ((PjSipCallActivity) screen).tv_CallingButton;
	}

	/** The latest alert of the call screen (its progress dialog aside), or null. */
	private static AlertDialog alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is an AlertDialog. Hiding it lets waitFor(alert() != null) wait for a
		// real alert instead of the screen's progress dialog.
		return dialog instanceof ProgressDialog ? null : dialog;
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** How many calls the server has in the user's call history. */
	private static int history(String userId) throws Exception {
		// Counts entries of every type in the server's reply, so a call saved for either user side
		// shows up.
		return TestHost.post("bidocallhistory.php", "userid", userId, "type", "all").getJSONArray("data").length();
	}
}
