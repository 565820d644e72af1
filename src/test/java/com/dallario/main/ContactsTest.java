/*
 * Tests the contact list against the stub server: loading friends, groups and unread counts, the
 * local cache in BidoDBHandler, behaviour offline, search, and the row and menu actions. It also
 * checks that ContactChangeService uploads the phone book again when the contacts provider
 * changes. Lists are opened only through openList and closed in tearDown, because the list's timer
 * acts on process-wide flags. Rows are found by laying the list out and matching friend names, and
 * the menu helper moves the clock past the menu's click guard.
 */
package com.dallario.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallario.TestHost;
import com.dallario.bean.FriendDetails;
import com.dallario.database.BidoDBHandler;
import com.dallario.service.ContactChangeService;
import com.dallario.util.ConstantsBido;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Contact list (server, cache, offline, search, row actions) and contact sync on change. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * The seed uses seconds, so a run whose clock sits at second …12345 starts from 7012345000. It
	 * is then incremented once per call.
	 */
	private static long nextPhone = 7000000000L + (System.currentTimeMillis() / 1000 % 100000) * 1000;

	/** A phone number no other test has registered. */
	static synchronized String phone() {
		return String.valueOf(nextPhone++);
	}

	@Before
	public void setUp() throws Exception {
		TestHost.server();
		// The fake phone book is static, so it is emptied before every test; only the sync test
		// fills it.
		TestHost.PhoneBook.rows.clear();
	}

	@After
	public void tearDown() {
		closeLists();
	}

	@Test
	public void listShowsFriendsGroupsUnreadCountsAndSearches() throws Exception {
		String myPhone = phone(), annPhone = phone(), bobPhone = phone();
		String me = TestHost.signIn(myPhone, "Mia");
		String ann = TestHost.registerUser(annPhone, "Ann");
		TestHost.registerUser(bobPhone, "Bob");
		TestHost.contacts(me, annPhone, bobPhone);
		TestHost.post("creategroup.php", "group_name", "Trip", "group_admin", ann, "group_members", ann + "," + me,
				"group_action", "create");
		chatFrom(ann, me, "hello");

		ContactListActivity list = openList();
		ListView lv = (ListView) list.findViewById(R.id.lv_contactList);
		// Three rows are expected: the friends Ann and Bob and the group Trip. The list fills
		// asynchronously.
		TestHost.waitFor(() -> lv.getAdapter().getCount() == 3);
		Button annCounter = (Button) row(lv, "Ann").findViewById(R.id.img_chat_counter);
		assertEquals(View.VISIBLE, annCounter.getVisibility());
		assertEquals("1", annCounter.getText().toString());
		assertEquals(View.GONE, row(lv, "Bob").findViewById(R.id.img_chat_counter).getVisibility());
		assertEquals("Trip", ((TextView) row(lv, "Trip").findViewById(R.id.tv_callGroupName)).getText().toString());
		// Loading from the server also writes the rows into the local database, which the offline
		// tests rely on.
		assertEquals(3, new BidoDBHandler(list).getFrndListDBCount());

		// Menu → Search, then type: the cached list is filtered.
		menu(list).getContentView().findViewById(R.id.imgContactListSearch).performClick();
		EditText search = (EditText) list.findViewById(R.id.et_searchContactList);
		assertTrue(search.isShown());
		// "bo" finds "Bob", so the filter is expected to ignore case; it filters the cached rows
		// without a server call.
		search.setText("bo");
		assertEquals(1, lv.getAdapter().getCount());
		assertNotNull(row(lv, "Bob"));
		search.setText("zz");
		// When nothing matches, the adapter is removed rather than left empty, and the empty-list
		// label is shown instead.
		assertNull(lv.getAdapter());
		assertTrue(list.findViewById(R.id.tv_contactEmptyList).isShown());
		search.setText("");
		assertEquals(3, lv.getAdapter().getCount());

		// A group row opens its chat; a friend's chat icon and call icon open the chat and the call.
		row(lv, "Trip").performClick();
		assertStarted(list, ChatActivity.class, "Trip");
		row(lv, "Ann").findViewById(R.id.img_chat_frnd).performClick();
		assertStarted(list, ChatActivity.class, "Ann");
		row(lv, "Ann").findViewById(R.id.img_call_frnd).performClick();
		assertStarted(list, CallingActivity.class, "Ann");
	}

	@Test
	public void enterKeepsTheFoundRowsAReloadShowsTheListAgainAndLongPressOnlyAsksToDelete() throws Exception {
		String annPhone = phone(), bobPhone = phone();
		String me = TestHost.signIn(phone(), "Mia");
		String ann = TestHost.registerUser(annPhone, "Ann");
		TestHost.registerUser(bobPhone, "Bob");
		TestHost.contacts(me, annPhone, bobPhone);
		TestHost.post("creategroup.php", "group_name", "Trip", "group_admin", ann, "group_members", ann + "," + me,
				"group_action", "create");
		ContactListActivity list = openList();
		ListView lv = (ListView) list.findViewById(R.id.lv_contactList);
		TestHost.waitFor(() -> lv.getAdapter().getCount() == 3);

		// Enter runs the search and hides the field; the found rows stay.
		menu(list).getContentView().findViewById(R.id.imgContactListSearch).performClick();
		EditText search = (EditText) list.findViewById(R.id.et_searchContactList);
		search.setText("bo");
		// Enter hides the field but keeps the filtered adapter in place.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertFalse(search.isShown());
		assertEquals(1, lv.getAdapter().getCount());

		// No match detaches the list; a chat update reloads it from the server, with its progress dialog.
		search.setText("zz");
		assertNull(lv.getAdapter());
		Dialog before = ShadowDialog.getLatestDialog();
		// The list's timer picks up this flag and reloads from the server. A new latest dialog
		// shows that a progress dialog was opened for the reload.
		ConstantsBido.IS_CHAT_UPDATED = true;
		TestHost.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		assertNotSame(before, ShadowDialog.getLatestDialog());

		// A long press on a group asks to delete it and is not also taken as a tap.
		assertTrue(row(lv, "Trip").performLongClick());
		assertEquals("Do you want to delete and exit from group?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void offlineListShowsTheCacheAndRefusesGroupCreation() throws Exception {
		String annPhone = phone();
		String me = TestHost.signIn(phone(), "Mia");
		TestHost.registerUser(annPhone, "Ann");
		TestHost.contacts(me, annPhone);
		ContactListActivity online = openList();
		// The first list is opened online only to fill the cache with Ann's row.
		TestHost.waitFor(() -> new BidoDBHandler(online).getFrndListDBCount() == 1);

		offline();
		// While offline, the list is built from the cached rows alone.
		ContactListActivity list = openList();
		ListView lv = (ListView) list.findViewById(R.id.lv_contactList);
		assertEquals(1, lv.getAdapter().getCount());
		assertNotNull(row(lv, "Ann"));

		menu(list).getContentView().findViewById(R.id.imgMenuCreateGroup).performClick();
		assertNoNetworkAlert();
		// Creating a group needs the network, so the alert is shown and no screen is started.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void offlineWithNoCacheTellsThereIsNoNetwork() throws Exception {
		TestHost.signIn(phone(), "Mia");
		offline();
		ContactListActivity list = openList();
		// No list was opened online in this test, so there is nothing cached to show, and the
		// adapter stays null.
		assertNull(((ListView) list.findViewById(R.id.lv_contactList)).getAdapter());
		assertNoNetworkAlert();
	}

	@Test
	public void changedPhoneBookIsUploadedAgainSoANewFriendShowsUp() throws Exception {
		// Registers the fake phone book under the contacts authority, so the app's contact queries
		// and change notifications go through it.
		Robolectric.setupContentProvider(TestHost.PhoneBook.class, ContactsContract.AUTHORITY);
		String caraPhone = phone();
		String me = TestHost.signIn(phone(), "Mia");
		TestHost.registerUser(caraPhone, "Cara");
		// Creating the service is what starts its watch on the contacts provider; before that the
		// server list must not contain Cara.
		Robolectric.buildService(ContactChangeService.class).create();
		assertFalse(TestHost.post("contactlist.php", "userid", me).toString().contains("Cara"));

		// Cara is added to the phone's contacts; the contacts provider tells its observers.
		TestHost.PhoneBook.rows.add(new String[] { "Cara", "+91 " + caraPhone.substring(0, 5) + " " + caraPhone.substring(5) });
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		// The upload runs in the background after the change notice, so the server's list is
		// polled until Cara appears.
		TestHost.waitFor(() -> TestHost.post("contactlist.php", "userid", me).toString().contains("Cara"));

		ContactListActivity list = openList();
		ListView lv = (ListView) list.findViewById(R.id.lv_contactList);
		TestHost.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals(caraPhone, ((TextView) row(lv, "Cara").findViewById(R.id.tv_callUserPhone)).getText().toString());
	}

	// ------------------------------------------------------------------ helpers

	private static final List<ActivityController<ContactListActivity>> lists = new ArrayList<ActivityController<ContactListActivity>>();

	/**
	 * Opens the contact list. Its 500 ms timer polls and clears process-wide flags, so every list a
	 * test opens is closed after it (closeLists), as only one is open in the app.
	 */
	static ContactListActivity openList() {
		ActivityController<ContactListActivity> controller = Robolectric.buildActivity(ContactListActivity.class).setup();
		lists.add(controller);
		return controller.get();
	}

	static void closeLists() {
		for (ActivityController<ContactListActivity> controller : lists) {
			// Each list is destroyed, not only stopped, so its timer cannot keep acting on the
			// shared flags in the next test.
			controller.pause().stop().destroy();
		}
		lists.clear();
	}

	/** The list's row for the friend or group of that name, or null (the list is laid out first). */
	static View row(ListView lv, String name) {
		// A ListView creates row views only during layout. A 480 × 4000 pixel size lays out every
		// row these tests use, so child i matches item i.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (name.equals(((FriendDetails) lv.getItemAtPosition(i)).getFriendName())) {
				return lv.getChildAt(i);
			}
		}
		// This is also returned when the row is beyond the laid-out area.
		return null;
	}

	/** Taps the contact list's menu icon (past its one-second click guard) and returns the popup. */
	static PopupWindow menu(ContactListActivity list) {
		// Two seconds is more than the guard's one second, so this tap is taken even if the menu
		// was tapped moments before.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		list.findViewById(R.id.imgMenuContactList).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	/** Another device's user sends a chat message through the relay while the receiver is away. */
	static void chatFrom(String senderId, String receiverId, String text) throws Exception {
		CountDownLatch handled = new CountDownLatch(1);
		// A client separate from the app and from Peer: it sends one frame without joining, so the
		// receiver's side counts it as unread.
		WebSocketClient far = new WebSocketClient(new URI("ws://127.0.0.1:" + StubServer.DEFAULT_WS_PORT)) {
			@Override
			public void onWebsocketPong(WebSocket conn, Framedata f) {
				handled.countDown();
			}

			public void onOpen(ServerHandshake handshake) {
			}

			public void onMessage(String message) {
			}

			public void onClose(int code, String reason, boolean remote) {
			}

			public void onError(Exception ex) {
			}
		};
		far.connectBlocking();
		// Unlike Peer, the chat id here is always sender then receiver, in that order.
		far.send(new JSONObject().put("chat_task", "broadcast").put("chatid", senderId + "_" + receiverId)
				.put("userid", senderId).put("RECEIVER_ID", receiverId).put("message", text).toString());
		// The relay answers the ping only after it has handled the frame before it; a close sent
		// sooner can lose that frame.
		far.sendPing();
		// Waits at most five seconds for the pong and then closes anyway; a missing pong does not
		// fail the test.
		handled.await(5, TimeUnit.SECONDS);
		far.closeBlocking();
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the app's connectivity check reports offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static void assertNoNetworkAlert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		// The alert text is compared with the app's own string resource, so a change of wording
		// there does not break this.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.NetConnectionMSG),
				shadowOf(alert).getMessage().toString());
	}

	private static void assertStarted(ContactListActivity list, Class<?> screen, String name) {
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// Both the chat and the call screen must be told that they were opened from the contact
		// list, and which friend or group was tapped.
		assertEquals("CONTACTS", next.getStringExtra("LAUNCHER"));
		assertEquals(name, ((FriendDetails) next.getSerializableExtra(ConstantsBido.KEY_ARRAYLIST_OBJECT)).getFriendName());
	}
}
