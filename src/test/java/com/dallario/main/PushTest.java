/*
 * Covers push registration, incoming chat pushes, and location and presence reporting.
 * Registration state lives in the GCM_NOTIF_PREFS preferences, with the token under
 * registration_id, alongside a flag saying whether the token reached the server; the tests wait on
 * both. The chat test sends a message through the stub server's web socket and takes the push the
 * server queued for this device's token. It replays that push as a GCM broadcast, runs the intent
 * service by hand, then checks the notification, the tone and the unread counter. The location
 * test moves Robolectric's clock past the tracker's ten-second gate and turns the network off to
 * see what reaches the server.
 */
package com.dallario.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.dallario.TestHost;
import com.dallario.bean.ChatBean;
import com.dallario.service.LocationTrackerService;
import com.dallario.settings.BidoSettings;
import com.dallario.util.ConstantsBido;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHost.server();
		app = RuntimeEnvironment.getApplication();
	}

	private SharedPreferences gcmPrefs() {
		// Read directly from the preferences file the registration writes, so a change of token
		// can be seen.
		return app.getSharedPreferences("GCM_NOTIF_PREFS", Context.MODE_PRIVATE);
	}

	private boolean tokenOnServer() {
		return GCMNotificationRegistration.getGCMTokenServerPrefValue(app);
	}

	/** The host's location fix, so that the landing screen finds a position at once. */
	private void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// Stamped with the current time so the fix reads as fresh to whatever reads it from the
		// LocationManager shadow.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	@Test
	public void tokenIsSentAtStartAndAgainAfterAnUpdate() throws Exception {
		TestHost.signIn("919711000001", "Gita");
		fix(28.61, 77.20);
		Robolectric.buildActivity(BidoLandingActivity.class).setup();
		// Opening the landing screen starts registration; the wait ends once the token is flagged
		// as on the server.
		TestHost.waitFor(() -> tokenOnServer());
		String first = gcmPrefs().getString("registration_id", "");
		assertTrue(first.length() > 0);

		// An update starts a fresh process: the statics are empty again.
		BidoSettings.setUserUniqueServerId(null);
		// The package-replaced broadcast must start registration again; the wait needs a token
		// different from the first one, with the flag set for it.
		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		TestHost.waitFor(() -> !gcmPrefs().getString("registration_id", "").equals(first) && tokenOnServer());
	}

	/** A new ID after an update whose upload fails must not keep the old ID's "on server" flag. */
	@Test
	public void aNewIdWhoseUploadFailedIsSentAgain() throws Exception {
		TestHost.signIn("919711000006", "Kavi");
		// Seeds an old token marked as on the server, with -1 stored as its app version; the wait
		// below then requires registration to replace that token.
		gcmPrefs().edit().putString("registration_id", "old-id").putInt("appVersion", -1).commit();
		GCMNotificationRegistration.setGCMTokenServerPrefValue(app, true);
		// Port 1 on the loopback address refuses connections, so the upload of the new token
		// fails.
		System.setProperty("dallario.server", "http://127.0.0.1:1");
		try {
			new GCMNotificationRegistration(app).registrationGCMNotification();
			TestHost.waitFor(() -> !gcmPrefs().getString("registration_id", "old-id").equals("old-id"));
			// Gives the failing upload time to finish and clear the flag before the server setup
			// runs again.
			Thread.sleep(500);
		} finally {
			// TestHost.server() runs again, so the second registration below can reach the server.
			TestHost.server();
		}
		assertFalse(tokenOnServer());
		// A fresh registration, now with the server reachable, must upload the token whose earlier
		// upload failed.
		new GCMNotificationRegistration(app).registrationGCMNotification();
		TestHost.waitFor(() -> tokenOnServer());
	}

	/** The tracker's getters give the position of the latest callback, not the first fix. */
	@Test
	public void trackerGivesTheLatestPosition() throws Exception {
		fix(28.61, 77.20);
		LocationTrackerService tracker = new LocationTrackerService(app);
		// A second fix arrives after the tracker is built; idling the main looper delivers it to
		// the tracker.
		fix(28.70, 77.30);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(28.70, tracker.getLatitude(), 1e-9);
		assertEquals(77.30, tracker.getLongitude(), 1e-9);
		// Stops the tracker's location updates.
		tracker.stopUsingGPS();
	}

	@Test
	public void chatPushPostsTheNotificationAndCountsAsUnread() throws Exception {
		// Keeps the StubServer so the pushes it holds for a token can be read.
		StubServer server = TestHost.server();
		String me = TestHost.signIn("919711000002", "Hema");
		String friend = TestHost.registerUser("919711000003", "Ravi");
		TestHost.contacts(me, "919711000003");
		fix(28.61, 77.20);
		Robolectric.buildActivity(BidoLandingActivity.class).setup();
		TestHost.waitFor(() -> tokenOnServer());

		WebSocketClient far = chatFrom(friend, me, "Namaste");
		String token = gcmPrefs().getString("registration_id", "");
		List<String> pushes = new ArrayList<String>();
		// addAll returns true once any push for the token has arrived, which ends the wait; the
		// first push is replayed below.
		TestHost.waitFor(() -> pushes.addAll(server.pollPushes(token)));
		far.closeBlocking();
		// Every media source gets a default MediaInfo, so the message tone can be prepared and
		// started; the create listener keeps the player that was made.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		MediaPlayer[] tone = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> tone[0] = player);

		// The host's part: GCM delivers the push as a broadcast; the receiver hands it to the service.
		shadowOf(app).clearStartedServices();
		// Started services are cleared just before, so the next started service is the one the
		// receiver starts. The push body rides in the message extra, with the app's package as
		// category.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory("com.dallario.main").putExtra("message", pushes.get(0)));
		shadowOf(Looper.getMainLooper()).idle();
		Intent handed = shadowOf(app).getNextStartedService();
		assertEquals(GCMBidoIntentService.class.getName(), handed.getComponent().getClassName());
		// The intent service runs on this thread with the intent the receiver passed on, so the
		// notification exists as soon as this returns.
		Robolectric.buildIntentService(GCMBidoIntentService.class, handed).create().handleIntent();

		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(GCMBidoIntentService.NOTIFICATION_ID);
		assertEquals("Ravi", shadowOf(n).getContentTitle());
		assertEquals("Namaste", shadowOf(n).getContentText());
		// Tapping the notification must open the chat with the notification launcher tag and the
		// sender's id.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(ConstantsBido.NOTIF_LAUNCHER, open.getStringExtra(ConstantsBido.KEY_LAUNCHER));
		assertEquals(friend, ((ChatBean) open.getSerializableExtra(ConstantsBido.KEY_ARRAYLIST_OBJECT)).getSenderIdViaNotif());
		// The tone played is the entry of the tone list chosen by the message tone preference.
		assertEquals(BidoToneHelper.bido_messagetone_list[BidoToneHelper.getBidoMessagetonePrefValue(app)],
				shadowOf(tone[0]).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(tone[0]).getState());

		// The contact list opened next shows the new message as unread (contactlist.php unread_msgs).
		ActivityController<ContactListActivity> screen = Robolectric.buildActivity(ContactListActivity.class).setup();
		ListView rows = (ListView) screen.get().findViewById(R.id.lv_contactList);
		TestHost.waitFor(() -> rows.getAdapter() != null);
		shadowOf(rows).populateItems();
		// The first row is the friend; its unread counter must show 1 for the single message.
		TextView counter = (TextView) rows.getChildAt(0).findViewById(R.id.img_chat_counter);
		assertTrue(counter.isShown());
		assertEquals("1", counter.getText().toString());
		// The contact list is closed at the end so its timer does not keep running into later
		// tests.
		screen.pause().stop().destroy();
	}

	/** The app's own clock (LocationTrackerService's 10 s gate) follows Robolectric's. */
	@Test
	@Config(instrumentedPackages = "com.dallario.service")
	public void locationAndPresenceAreReported() throws Exception {
		String me = TestHost.signIn("919711000004", "Isha");
		String peer = TestHost.registerUser("919711000005", "Jai");
		// Location and nearby privacy 0 let bidonearby report my latitude to Jai.
		TestHost.post("updateprivacy.php", "userid", me, "nearby_privacy", "0", "location_privacy", "0");
		TestHost.post("devicetoken.php", "userid", peer, "token_id", "jai-device");
		// A device token for Jai, a direct call between the two, and Jai marked offline: presence
		// replies then report him gone.
		TestHost.post("bidocalling.php", "caller", me, "callee", peer, "callerlang", "direct_call",
				"calleelang", "direct_call");
		TestHost.post("updatelasttime.php", "userid", peer, "online_status", "false");
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, BidoLandingActivity.class);
		// The landing screen is reported as the top task.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
		fix(28.61, 77.20);
		Robolectric.buildActivity(BidoLandingActivity.class).setup();
		// The landing screen stores the first fix's latitude as a string.
		assertEquals("28.61", BidoSettings.getUserLatitude());

		// Within 10 s: the last time only; the reply says the peer is gone, which ends the call.
		fix(28.61, 77.20);
		TestHost.waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "bido.main.END_CALL".equals(i.getAction())));

		// Eleven seconds passes the ten-second gate, so the next fix is sent; the server reports
		// 28.70 back as 28.7.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
		fix(28.70, 77.20);
		TestHost.waitFor(() -> "28.7".equals(latitudeOnServer(me, peer)));

		// Offline the coordinates are kept but not sent.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
		fix(28.80, 77.20);
		TestHost.waitFor(() -> "28.8".equals(BidoSettings.getUserLatitude()));
		// Gives any stray upload time to reach the server before the check.
		Thread.sleep(500);
		assertEquals("28.7", latitudeOnServer(me, peer));
	}

	/** The latitude the server holds for a user, as bidonearby shows it to another user close by. */
	private static String latitudeOnServer(String user, String asker) throws Exception {
		// Asks as the peer standing at 28.7, 77.2 and returns the latitude string of the user's
		// row, or null if the peer does not see that user.
		JSONArray rows = TestHost.post("bidonearby.php", "userid", asker, "latitude", "28.7", "longitude", "77.2")
				.getJSONArray("data");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("up_id").equals(user)) {
				return rows.getJSONObject(i).getString("up_latitude");
			}
		}
		return null;
	}

	/** The far end: another user sends a chat message through the web socket relay. */
	private static WebSocketClient chatFrom(String sender, String receiver, String text) throws Exception {
		// The handlers do nothing because this client only sends.
		WebSocketClient ws = new WebSocketClient(new URI("ws://127.0.0.1:" + StubServer.DEFAULT_WS_PORT)) {
			public void onOpen(ServerHandshake handshake) {
			}

			public void onMessage(String message) {
			}

			public void onClose(int code, String reason, boolean remote) {
			}

			public void onError(Exception e) {
			}
		};
		// connectBlocking returns after the handshake, so the sends below go out on an open
		// socket.
		ws.connectBlocking();
		// The chat id joins sender and receiver with an underscore; for ids 12 and 34 it is 12_34.
		String chatId = sender + "_" + receiver;
		// connectDevice registers the sender on the relay before the broadcast carries the text to
		// the receiver.
		ws.send(new JSONObject().put("chatid", chatId).put("chat_task", "connectDevice").put("userid", sender).toString());
		ws.send(new JSONObject().put("chatid", chatId).put("chat_task", "broadcast").put("userid", sender)
				.put("RECEIVER_ID", receiver).put("CHAT_TYPE", "TEXT_CHAT").put("message", text).toString());
		// Left open; the caller closes it once the push has been taken.
		return ws;
	}
}
