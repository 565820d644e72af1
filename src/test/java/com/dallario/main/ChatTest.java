/*
 * Drives ChatActivity end to end against the stub server and its web socket relay. Each test signs
 * in as "Me", registers Bea as a contact and opens a chat, either from the contact list, a push
 * notification or the nearby list. The other party is a Peer: a plain socket client that joins the
 * same chat id, records what the app sends and speaks back. Background work in the app runs on
 * real threads and posts to the main looper, so the helpers waitFor, settle and flushTasks poll,
 * idle the looper and sleep until the expected state shows up.
 */
package com.dallario.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallario.TestHost;
import com.dallario.bean.ChatBean;
import com.dallario.bean.FriendDetails;
import com.dallario.settings.BidoSettings;
import com.dallario.settings.FileStorageSetting;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import de.tavendo.autobahn.WebSocketConnection;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Numbers are handed out by incrementAndGet, so the first one is one past this seed. For
	 * example, a clock ending in 12345 ms gives a seed of 7000000000 + 12345 × 1000 = 7012345000,
	 * so the first phone is 7012345001. Runs at different clock residues start at least 1000
	 * numbers apart.
	 */
	private static final AtomicLong PHONES = new AtomicLong(7000000000L + System.currentTimeMillis() % 100000L * 1000L);

	/**
	 * me and bea are user ids returned by the server, not phone numbers; beaPhone is kept because
	 * contacts are matched by phone.
	 */
	private String me, bea, beaPhone;
	/**
	 * Every Peer opened by a test, closed in tearDown so no socket outlives its test.
	 */
	private final List<Peer> peers = new ArrayList<Peer>();

	@Before
	public void setUp() throws Exception {
		// Called first so that the sign-in and registration posts below reach the stub server.
		TestHost.server();
		me = TestHost.signIn(phone(), "Me");
		beaPhone = phone();
		bea = TestHost.registerUser(beaPhone, "Bea");
		// Uploads Bea's phone as one of my contacts, which is what puts her in my contact list.
		TestHost.contacts(me, beaPhone);
	}

	@After
	public void tearDown() {
		for (Peer p : peers) {
			p.close();
		}
	}

	@Test
	public void opensFromContactGroupAndNearbyAndOpensItsScreens() throws Exception {
		// The group is created before the contact list is opened, so the list loads it together
		// with Bea.
		TestHost.post("creategroup.php", "group_name", "Trip", "group_admin", me, "group_members", me + "," + bea,
				"group_action", "create");

		ChatActivity chat = fromContacts("Bea").get();
		assertEquals("Bea", title(chat));
		chat.findViewById(R.id.img_chatCall).performClick();
		TestHost.follow(chat, CallingActivity.class);
		shadowOf(chat).clickMenuItem(R.id.menu_language);
		TestHost.follow(chat, BidoLanguageActivity.class);

		ChatActivity group = fromContacts("Trip").get();
		assertEquals("Trip", title(group));
		// Group chats hide the call icon; only the one-to-one chat offers a call.
		assertEquals(View.GONE, group.findViewById(R.id.img_chatCall).getVisibility());
		group.findViewById(R.id.tv_chatGroupEdit).performClick();
		TestHost.follow(group, GroupChatActivity.class);

		// Bea's location is set near the one stored for me below, and her nearby privacy is posted
		// as well, so the nearby screen is expected to list her as its only row.
		TestHost.post("updatelocation.php", "userid", bea, "latitude", "12.97", "longitude", "77.59");
		TestHost.post("updateprivacy.php", "userid", bea, "nearby_privacy", "0");
		BidoSettings.setUserLatitude("12.98");
		BidoSettings.setUserLongitude("77.60");
		BidoNearByActivity nearby = Robolectric.buildActivity(BidoNearByActivity.class).setup().get();
		final ListView list = (ListView) nearby.findViewById(R.id.lv_nearByList);
		// The nearby list is filled from the server on another thread, so the test polls until
		// exactly one row is present.
		TestHost.waitFor(() -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("Bea", title(TestHost.follow(nearby, ChatActivity.class)));
	}

	@Test
	public void opensFromChatNotificationAndTurnsToAnotherOnNewIntent() throws Exception {
		String token = "tok-" + me;
		TestHost.post("devicetoken.php", "userid", me, "token_id", token);
		peer(bea).say("hello");
		// The chat is opened from the notification's saved content intent, not from the contact
		// list; its title and rows must come from the push alone.
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, notification(token)).setup();
		assertEquals("Bea", title(chat.get()));
		assertEquals("[hello]", rows(chat.get()).toString());

		String calPhone = phone();
		String cal = TestHost.registerUser(calPhone, "Cal");
		peer(cal).say("yes");
		// Reuses the same ChatActivity instance: onNewIntent must switch it to Cal's chat and show
		// only Cal's message, not append to Bea's.
		chat.newIntent(notification(token));
		assertEquals("Cal", title(chat.get()));
		assertEquals("[yes]", rows(chat.get()).toString());
	}

	@Test
	public void sendsAndReceivesTextAndQueuesPushWhenTheOtherIsAway() throws Exception {
		// Bea's token is registered so that, once her socket is gone, my messages are queued as
		// pushes for her.
		TestHost.post("devicetoken.php", "userid", bea, "token_id", "tok-" + bea);
		ChatActivity chat = fromContacts("Bea").get();
		// Sending before the app's socket has joined could lose the frame, so the test waits for
		// the connection first.
		joined(chat);
		Peer b = peer(bea);

		send(chat, "hello");
		JSONObject frame = b.next();
		assertEquals("broadcast", frame.getString("chat_task"));
		assertEquals("hello", frame.getString("message"));
		assertEquals(me, frame.getString("userid"));

		b.say("good");
		TestHost.waitFor(() -> rows(chat).contains("good"));

		// After Bea's socket closes, the relay no longer has her in the chat, so "thanks" should
		// turn into a queued push.
		b.closeBlocking();
		send(chat, "thanks");
		final List<String> pushes = new ArrayList<String>();
		// addAll returns false while the poll is empty, so waitFor keeps polling until at least
		// one push arrives.
		TestHost.waitFor(() -> pushes.addAll(TestHost.server().pollPushes("tok-" + bea)));
		JSONObject push = new JSONObject(pushes.get(0));
		assertEquals("11", push.getString("status"));
		assertEquals("thanks", push.getJSONObject("data").getString("message"));
		assertEquals(me, push.getJSONObject("data").getString("sender"));
	}

	@Test
	public void emptyMessageIsNotSent() throws Exception {
		ChatActivity chat = fromContacts("Bea").get();
		Peer b = peer(bea);
		// A whitespace-only text counts as empty; neither a row nor a frame may come from it.
		send(chat, "   ");
		settle();
		assertEquals(0, rows(chat).size());
		// This gives any frame that was sent time to reach the peer before the test checks that
		// none arrived.
		Thread.sleep(300);
		assertTrue(b.frames.isEmpty());
	}

	@Test
	public void sendsAStickerPickedInTheStickerScreens() throws Exception {
		ChatActivity chat = fromContacts("Bea").get();
		Peer b = peer(bea);
		chat.findViewById(R.id.img_chatSticker).performClick();
		// The sticker icon starts the category screen for a result; it is built from the very
		// intent the chat started.
		StickersCategoryActivity category = startedForResult(chat, StickersCategoryActivity.class);
		ListView packs = (ListView) category.findViewById(R.id.lvStickerCategory);
		packs.getAdapter().getView(0, null, packs).performClick();
		StickersDetailsSreen details = startedForResult(category, StickersDetailsSreen.class);
		AdapterView<?> grid = (AdapterView<?>) details.findViewById(R.id.gridviewStickerDetails);
		// This taps grid position 1. The frame below must then carry that sticker's drawable id,
		// written as a decimal string.
		grid.performItemClick(null, 1, 1);
		// The results are handed back in reverse order: details to category, then category to
		// chat, which sends the sticker.
		result(details, category);
		result(category, chat);

		JSONObject frame = b.next();
		assertEquals("STICKER", frame.getString("CHAT_TYPE"));
		assertEquals(String.valueOf(R.drawable.apoo_congrats), frame.getString("message"));
	}

	@Test
	public void sendsADrawnDoodleAsAnUploadedImage() throws Exception {
		ChatActivity chat = fromContacts("Bea").get();
		Peer b = peer(bea);
		chat.findViewById(R.id.img_chatDoodle).performClick();
		DoodleActivity doodle = startedForResult(chat, DoodleActivity.class);
		View canvas = doodle.findViewById(R.id.doodle_drawing_canvas);
		long t = SystemClock.uptimeMillis();
		// Down, move and up at different points draw one stroke, so the saved doodle is not blank.
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 80, 90, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 120, 40, 0));
		doodle.findViewById(R.id.btn_doodle_save).performClick();
		// Saving asks for confirmation, and the positive button writes the file. Idling the looper
		// then lets the save finish before the result intent is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File drawn = new File(shadowOf(doodle).getResultIntent().getStringExtra("DOODLE_PATH"));
		result(doodle, chat);

		JSONObject frame = b.next();
		assertEquals("IMAGE", frame.getString("CHAT_TYPE"));
		// The frame's message is the URL of the upload, and the server must hold exactly the bytes
		// the doodle screen wrote.
		assertArrayEquals(Files.readAllBytes(drawn.toPath()), fetch(frame.getString("message")));
	}

	@Test
	public void sendsAnImageAVideoAndAnAudioAsUploadedUrls() throws Exception {
		ChatActivity chat = fromContacts("Bea").get();
		Peer b = peer(bea);
		File image = File.createTempFile("pick", ".png");
		FileOutputStream out = new FileOutputStream(image);
		// Real PNG bytes are used for the image, while the video and audio files only need some
		// bytes to upload.
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		File video = File.createTempFile("pick", ".mp4");
		Files.write(video.toPath(), "video bytes".getBytes("UTF-8"));
		File audio = File.createTempFile("pick", ".aac");
		Files.write(audio.toPath(), "audio bytes".getBytes("UTF-8"));
		File[] picked = { image, video, audio };
		Uri[] from = { MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI };
		String[] types = { "IMAGE", "VIDEO", "AUDIO" };

		for (int i = 0; i < 3; i++) {
			chat.findViewById(R.id.img_chatMedia).performClick();
			// Item i of the media dialog chooses image, video or audio, in the same order as the
			// from and types arrays.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			Intent pick = shadowOf(chat).peekNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			assertEquals(from[i], pick.getData());
			// The picker's result is simulated with a file URI, which the chat uploads before
			// sending its URL.
			shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked[i])));

			JSONObject frame = b.next();
			assertEquals(types[i], frame.getString("CHAT_TYPE"));
			byte[] stored = fetch(frame.getString("message"));
			assertTrue(stored.length > 0);
			// Only the video and audio must arrive byte for byte; the image is required only to be
			// stored and non-empty.
			if (i > 0) {
				assertArrayEquals(Files.readAllBytes(picked[i].toPath()), stored);
			}
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy shadow decodes any bytes as an image
	public void aPickedFileThatIsNoImageIsToldAndNotSent() throws Exception {
		ChatActivity chat = fromContacts("Bea").get();
		File text = File.createTempFile("pick", ".jpg");
		Files.write(text.toPath(), "not an image".getBytes("UTF-8"));
		// The number of files in the media image folder before the pick; it must be unchanged
		// afterwards, so nothing was stored.
		int kept = FileStorageSetting.getBidoMediaImageFolder().list().length;
		chat.findViewById(R.id.img_chatMedia).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(chat).peekNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		// The toast text is matched exactly as the app shows it.
		assertEquals("File currupted.", ShadowToast.getTextOfLatestToast());
		assertEquals(kept, FileStorageSetting.getBidoMediaImageFolder().list().length);
	}

	@Test
	public void readsTheUnreadAndTellsWhetherItIsOnTheChatScreen() throws Exception {
		Peer b = peer(bea);
		b.say("one");
		TestHost.waitFor(() -> unread().equals("1"));

		// The flag is cleared first, so that its being true afterwards shows that opening the chat
		// set it.
		ConstantsBido.IS_CHAT_READ = false;
		ActivityController<ChatActivity> chat = fromContacts("Bea");
		TestHost.waitFor(() -> unread().equals("0"));
		assertTrue(ConstantsBido.IS_CHAT_READ);

		joined(chat.get());
		b.say("two");
		TestHost.waitFor(() -> rows(chat.get()).contains("two"));
		// The message arrived while the chat was on screen, so after the app's read handling
		// settles, the count must stay at zero.
		settle();
		assertEquals("0", unread());

		chat.pause();
		// Tasks started by pausing must finish before "three" arrives; otherwise the app could
		// still count as on the chat screen and read it.
		flushTasks();
		b.say("three");
		TestHost.waitFor(() -> unread().equals("1"));
		// Resuming marks the chat read again, so the one unread message goes back to zero.
		chat.resume();
		TestHost.waitFor(() -> unread().equals("0"));
	}

	@Test
	public void translatesTheTextIntoTheOtherUsersLanguage() throws Exception {
		ChatActivity chat = fromContacts("Bea").get();
		Peer b = peer(bea);
		BidoSettings.setLanguageSelected("FRENCH,ENGLISH");
		send(chat, "bonjour ami");
		assertEquals("hello friend", b.next().getString("message"));
		assertEquals("[bonjour ami]", rows(chat).toString());
	}

	@Test
	public void showsTheChosenBackgroundBehindTheChat() throws Exception {
		BackgroundSettings settings = Robolectric.buildActivity(BackgroundSettings.class).setup().get();
		((AdapterView<?>) settings.findViewById(R.id.gridviewBackgroundSettings)).performItemClick(null, 0, 0);
		assertTrue(settings.isFinishing());

		ChatActivity chat = fromContacts("Bea").get();
		assertTrue(chat.findViewById(R.id.lv_chatList).getBackground() instanceof BitmapDrawable);
	}

	// ------------------------------------------------------------------ helpers

	/** The other party: a plain web socket client of the stub relay, on the chat of that user and me. */
	static class Peer extends TestHost.RelaySocket {
		/**
		 * chatId puts the two ids in string order, so both sides derive the same id. For example,
		 * "12" and "7" give "12_7", because '1' sorts before '7'.
		 */
		final String userId, chatId;
		final String other;

		Peer(String userId, String other) {
			this.userId = userId;
			this.other = other;
			this.chatId = userId.compareTo(other) < 0 ? userId + "_" + other : other + "_" + userId;
		}

		/** Sends a text as ChatActivity does. */
		void say(String text) throws Exception {
			// The keys match the frame the app sends for a text, so the app's receiving path
			// treats it like a real message.
			send(new JSONObject().put("chatid", chatId).put("chat_task", "broadcast").put("userid", userId)
					.put("RECEIVER_ID", other).put("CHAT_TYPE", "TEXT_CHAT").put("message", text).toString());
		}

		/** The next frame the app sent to this party. */
		JSONObject next() throws Exception {
			// frames is filled by the socket's receive thread, so this polls until a frame is
			// there and then takes the oldest.
			TestHost.waitFor(() -> !frames.isEmpty());
			return frames.remove(0);
		}
	}

	private Peer peer(String userId) throws Exception {
		// The peer chats with me: other is always my user id.
		Peer p = new Peer(userId, me);
		p.connectBlocking(5, TimeUnit.SECONDS);
		// The connectDevice frame with an empty message joins the peer to the chat on the relay;
		// until then broadcasts to the chat would not reach it.
		p.send(new JSONObject().put("chatid", p.chatId).put("chat_task", "connectDevice").put("userid", userId)
				.put("message", "").toString());
		peers.add(p);
		// Gives the relay time to register the join before the test makes the app send anything.
		Thread.sleep(300);
		return p;
	}

	private static String phone() {
		return String.valueOf(PHONES.incrementAndGet());
	}

	/** Opens the contact list and taps the chat icon of the named friend, or the row of the named group. */
	private static ActivityController<ChatActivity> fromContacts(final String name) throws Exception {
		ActivityController<ContactListActivity> contacts = Robolectric.buildActivity(ContactListActivity.class).setup();
		final ListView list = (ListView) contacts.get().findViewById(R.id.lv_contactList);
		// The contact list loads asynchronously, and position returns -1 until the adapter exists
		// and holds the name.
		TestHost.waitFor(() -> position(list, name) >= 0);
		int i = position(list, name);
		View row = list.getAdapter().getView(i, null, list);
		// Group rows open the chat when the row is tapped; friend rows need the chat icon, because
		// the row itself does something else.
		if ("group".equals(((FriendDetails) list.getAdapter().getItem(i)).getFrndType())) {
			row.performClick();
		} else {
			row.findViewById(R.id.img_chat_frnd).performClick();
		}
		// The started intent is taken from the list's shadow and replayed into a fresh
		// ChatActivity, because Robolectric does not start activities by itself.
		Intent next = shadowOf(contacts.get()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		// The contact list is paused and stopped before the chat is created, as it would be when
		// the app leaves it.
		contacts.pause().stop();
		return Robolectric.buildActivity(ChatActivity.class, next).setup();
	}

	private static int position(ListView list, String name) {
		// The adapter is checked on every pass because it is null until the list has loaded.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (name.equals(((FriendDetails) list.getAdapter().getItem(i)).getFriendName())) {
				return i;
			}
		}
		return -1;
	}

	/** Delivers the pushes queued for the token to the app's GCM service and returns what its notification opens. */
	private static Intent notification(String token) throws Exception {
		final List<String> pushes = new ArrayList<String>();
		TestHost.waitFor(() -> pushes.addAll(TestHost.server().pollPushes(token)));
		for (String message : pushes) {
			// Each queued push is fed to the service as the extra "message" of a GCM receive
			// intent, and handleIntent runs it at once on this thread.
			Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
			Robolectric.buildIntentService(GCMBidoIntentService.class, push).create().handleIntent();
		}
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every push posts under the same notification id, so the one read here is the last one
		// posted.
		Notification n = shadowOf(nm).getNotification(GCMBidoIntentService.NOTIFICATION_ID);
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** Waits until the chat's socket has joined its chat on the relay. */
	private static void joined(final ChatActivity chat) throws Exception {
		// The app's socket is a private field, so it is read by reflection; renaming mConnection
		// breaks this helper.
		final Field connection = ChatActivity.class.getDeclaredField("mConnection");
		connection.setAccessible(true);
		TestHost.waitFor(() -> ((WebSocketConnection) connection.get(chat)).isConnected());
		// Being connected is not enough: settle lets the app's join frame go out and be handled.
		settle();
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_chatMessage)).setText(text);
		chat.findViewById(R.id.tv_chatSend).performClick();
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_bidoScreenTitle)).getText().toString();
	}

	/**
	 * Returns the message text of each row in adapter order; the tests compare it as a list or
	 * through its toString.
	 */
	private static List<String> rows(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.lv_chatList);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((ChatBean) list.getAdapter().getItem(i)).getChatUserMessage());
		}
		return texts;
	}

	/** My unread count for Bea, as the contact list reads it. */
	private String unread() throws Exception {
		// Reads my contact list from the server, the same source the app's list uses, and picks
		// Bea's row by up_id.
		JSONArray rows = TestHost.post("contactlist.php", "userid", me).getJSONArray("data");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("up_id").equals(bea)) {
				return rows.getJSONObject(i).getString("unread_msgs");
			}
		}
		// Returns null when Bea is not in the server's list.
		return null;
	}

	private static <T extends Activity> T startedForResult(Activity from, Class<T> expected) {
		// peek leaves the intent queued, and the chat is later handed the result for this same
		// intent.
		Intent next = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	private static void result(Activity finished, Activity to) {
		assertTrue(finished.isFinishing());
		// finished.getIntent() is the request intent the screen was built from in
		// startedForResult, so the receiving shadow can match it to the request it made.
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Waits for the AsyncTasks started so far: they run one after another. */
	private static void flushTasks() throws Exception {
		// The flag is an array so the anonymous task can set it; waitFor polls it from this
		// thread.
		final boolean[] done = { false };
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				done[0] = true;
				return null;
			}
		}.execute();
		TestHost.waitFor(() -> done[0]);
	}

	private static void settle() throws Exception {
		// Ten rounds of idling the main looper with a 30 ms pause, about 300 ms in all, let work
		// posted from background threads run in between.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
	}
}
