/*
 * Drives group creation and editing through GroupChatActivity and checks the result twice, in the
 * app's lists and on the stub server through contactlist.php. Users, phone numbers, the contact
 * list screen and the row lookup come from ContactsTest and TestHost. ContactsTest.closeLists is
 * called after every test to close the lists opened in it. Screens are built one by one with
 * Robolectric, so the tests pass each started intent and each activity result from one screen to
 * the next themselves. createWithAnn keeps Ann's id in the annId field for the test that calls it.
 */
package com.dallario.main;

import static com.dallario.main.ContactsTest.phone;
import static com.dallario.main.ContactsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallario.TestHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** Create a group, edit it from the chat window, delete it from the contact list. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	@Before
	public void setUp() throws Exception {
		TestHost.server();
	}

	@After
	public void tearDown() {
		ContactsTest.closeLists();
	}

	@Test
	public void groupCreatedFromTheMenuWithItsPictureReloadsTheList() throws Exception {
		String myPhone = phone(), annPhone = phone();
		String me = TestHost.signIn(myPhone, "Mia");
		String ann = TestHost.registerUser(annPhone, "Ann");
		TestHost.contacts(me, annPhone);
		ContactListActivity list = ContactsTest.openList();
		ListView lv = (ListView) list.findViewById(R.id.lv_contactList);
		// Ann is the only friend, so the list shows exactly one row once it has loaded.
		TestHost.waitFor(() -> lv.getAdapter().getCount() == 1);

		ContactsTest.menu(list).getContentView().findViewById(R.id.imgMenuCreateGroup).performClick();
		// The list starts the group screen for a result, which lets it reload when the group is
		// made.
		ShadowActivity.IntentForResult create = shadowOf(list).getNextStartedActivityForResult();
		assertEquals("CONTACTS", create.intent.getStringExtra("LAUNCHER"));
		GroupChatActivity group = Robolectric.buildActivity(GroupChatActivity.class, create.intent).setup().get();
		((EditText) group.findViewById(R.id.etGroupChatCreateText)).setText("Trip");
		member(group, "Ann").performClick();

		// The picture: the gallery answers with a photo file.
		group.findViewById(R.id.imgGroupChatIcon).performClick();
		Intent pick = shadowOf(group).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// The gallery's answer is a file URI to a real JPEG, so the app must read and upload the
		// actual image.
		shadowOf(group).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));

		group.findViewById(R.id.ll_headerGroupChatCreate).performClick();
		TestHost.waitFor(group::isFinishing);
		assertEquals("Group created successfully.", ShadowToast.getTextOfLatestToast());
		// Results are not passed between separately built activities, so the group screen's result
		// code and intent go to the list by hand. The new row proves that the list reloaded.
		shadowOf(list).receiveResult(create.intent, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
		TestHost.waitFor(() -> row(lv, "Trip") != null);

		// The server keeps the group, with both members and the picked photo (scaled to 800 high).
		JSONObject trip = groupOf(ann, "Trip");
		// The creator comes first, followed by the ticked members in order.
		assertEquals(me + "," + ann, trip.getString("group_members"));
		// Fetches the uploaded picture from the stub server's web root by the path that the group
		// record stores.
		BufferedImage picture = ImageIO.read(new URL("http://127.0.0.1:" + StubServer.DEFAULT_HTTP_PORT
				+ "/webservices/" + trip.getString("up_image")));
		assertEquals(800, picture.getHeight());
	}

	@Test
	public void groupWithoutANameIsRefused() throws Exception {
		String me = TestHost.signIn(phone(), "Mia");
		// A name of spaces only must get the same refusal as an empty name.
		GroupChatActivity group = createWithAnn(me, "   ");
		group.findViewById(R.id.ll_headerGroupChatCreate).performClick();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please enter group name.", shadowOf(alert).getMessage().toString());
		assertFalse(group.isFinishing());
		// No group with an empty name reached the server.
		assertNull(groupOf(me, ""));
	}

	@Test
	public void tickKeptOnRedrawUnknownPickToldAndNonAsciiNameSent() throws Exception {
		String me = TestHost.signIn(phone(), "Mia");
		GroupChatActivity group = createWithAnn(me, "Caf\u00e9 Zo\u00eb");
		// The row drawn again, as after scrolling away and back, still shows the tick.
		ListView members = (ListView) group.findViewById(R.id.lvGroupChatList);
		// A row built with no view to reuse must take its tick from the adapter's data, not from a
		// recycled check box.
		View again = members.getAdapter().getView(0, null, members);
		assertTrue(((CheckBox) again.findViewById(R.id.groudChatCheckBox)).isChecked());

		// A picked item the provider has no row for.
		TestHost.PhoneBook.rows.clear();
		// Registers an empty phone book under the contacts authority, so the picked URI resolves
		// to no row.
		Robolectric.setupContentProvider(TestHost.PhoneBook.class, ContactsContract.AUTHORITY);
		group.findViewById(R.id.imgGroupChatIcon).performClick();
		Intent pick = shadowOf(group).getNextStartedActivityForResult().intent;
		shadowOf(group).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContactsContract.Contacts.CONTENT_URI));
		assertEquals("File currupted.", ShadowToast.getTextOfLatestToast());

		group.findViewById(R.id.ll_headerGroupChatCreate).performClick();
		TestHost.waitFor(group::isFinishing);
		// The name is checked through Ann's list, which proves that the accented characters
		// reached the server and came back unchanged.
		assertEquals(me + "," + annId, groupOf(annId, "Caf\u00e9 Zo\u00eb").getString("group_members"));
	}

	@Test
	public void groupEditedFromTheChatReachesTheServerAndTheList() throws Exception {
		String annPhone = phone(), bobPhone = phone();
		String me = TestHost.signIn(phone(), "Mia");
		String ann = TestHost.registerUser(annPhone, "Ann");
		String bob = TestHost.registerUser(bobPhone, "Bob");
		TestHost.contacts(me, annPhone, bobPhone);
		// The group is made on the server before the list opens, so the list's first load holds
		// Ann, Bob and Trip.
		TestHost.post("creategroup.php", "group_name", "Trip", "group_admin", me, "group_members", me + "," + ann,
				"group_action", "create");
		ContactListActivity list = ContactsTest.openList();
		ListView lv = (ListView) list.findViewById(R.id.lv_contactList);
		TestHost.waitFor(() -> lv.getAdapter().getCount() == 3);

		// Group row → its chat window → the chat's group edit.
		row(lv, "Trip").performClick();
		// The row click starts ChatActivity. Its intent is built through a Parcel so that the
		// group data must survive the trip between screens.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, parcelled(list)).setup().get();
		chat.findViewById(R.id.tv_chatGroupEdit).performClick();
		GroupChatActivity edit = Robolectric.buildActivity(GroupChatActivity.class, parcelled(chat)).setup().get();
		EditText name = (EditText) edit.findViewById(R.id.etGroupChatCreateText);
		assertEquals("Trip", name.getText().toString());
		// An intent from the chat opens the screen in edit mode, with the name filled in and the
		// button reading Update.
		assertEquals("Update", ((TextView) edit.findViewById(R.id.tvGroupCreateDone)).getText().toString());
		assertTrue(member(edit, "Ann").isChecked());
		name.setText("Trip 2");
		member(edit, "Bob").performClick();
		edit.findViewById(R.id.ll_headerGroupChatCreate).performClick();
		TestHost.waitFor(edit::isFinishing);

		// Bob is appended after the existing members, and the renamed group shows in his list on
		// the server.
		assertEquals(me + "," + ann + "," + bob, groupOf(bob, "Trip 2").getString("group_members"));
		TestHost.waitFor(() -> row(lv, "Trip 2") != null);
	}

	@Test
	public void longPressOnAGroupLeavesIt() throws Exception {
		String annPhone = phone();
		String me = TestHost.signIn(phone(), "Mia");
		String ann = TestHost.registerUser(annPhone, "Ann");
		TestHost.contacts(me, annPhone);
		// Ann is the admin here, so this user can only leave the group, not own it.
		TestHost.post("creategroup.php", "group_name", "Club", "group_admin", ann, "group_members", ann + "," + me,
				"group_action", "create");
		ContactListActivity list = ContactsTest.openList();
		ListView lv = (ListView) list.findViewById(R.id.lv_contactList);
		// Ann and Club.
		TestHost.waitFor(() -> lv.getAdapter().getCount() == 2);

		row(lv, "Club").performLongClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to delete and exit from group?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("You left the group Club.", ShadowToast.getTextOfLatestToast());
		assertNull(groupOf(me, "Club"));
		// Leaving takes this user out of the member list and leaves the group itself to Ann.
		assertEquals(ann, groupOf(ann, "Club").getString("group_members"));
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * The next intent the activity started, passed through a Parcel as between screens on a device
	 * (Robolectric would hand the very same extras objects on).
	 */
	private static Intent parcelled(Activity from) {
		Parcel parcel = Parcel.obtain();
		shadowOf(from).getNextStartedActivity().writeToParcel(parcel, 0);
		// The read position is rewound to the start before unparcelling, or the read would begin
		// after the written data.
		parcel.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return intent;
	}

	/** The member check box of a friend in the group screen's list. */
	/** Ann's id, set by createWithAnn. */
	private String annId;

	/** Ann becomes the user's only friend; the create-group screen opens from the list with the name typed and Ann ticked. */
	private GroupChatActivity createWithAnn(String me, String name) throws Exception {
		String annPhone = phone();
		annId = TestHost.registerUser(annPhone, "Ann");
		TestHost.contacts(me, annPhone);
		ContactListActivity list = ContactsTest.openList();
		ListView lv = (ListView) list.findViewById(R.id.lv_contactList);
		TestHost.waitFor(() -> lv.getAdapter().getCount() == 1);

		// The create screen is opened directly with the contacts launcher, skipping the menu that
		// the first test covers.
		Intent create = new Intent(list, GroupChatActivity.class).putExtra("LAUNCHER", "CONTACTS");
		GroupChatActivity group = Robolectric.buildActivity(GroupChatActivity.class, create).setup().get();
		((EditText) group.findViewById(R.id.etGroupChatCreateText)).setText(name);
		member(group, "Ann").performClick();
		return group;
	}

	private static CheckBox member(GroupChatActivity group, String name) {
		// Finds the friend's row by its shown name. A name not in the list makes row return null
		// and this lookup fail.
		return (CheckBox) row((ListView) group.findViewById(R.id.lvGroupChatList), name)
				.findViewById(R.id.groudChatCheckBox);
	}

	/** The group of that name in the user's contact list on the server, or null. */
	private static JSONObject groupOf(String userId, String name) throws Exception {
		JSONArray data = TestHost.post("contactlist.php", "userid", userId).getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.getJSONObject(i);
			// Returns the first group with an exactly matching name. Friends in the same reply are
			// skipped by their type.
			if (o.getString("type").equals("group") && o.getString("up_name").equals(name)) {
				return o;
			}
		}
		return null;
	}

	/** A small plain JPEG, as the gallery would hold. */
	private static File photo() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		// 64×48 pixels, far below the 800-pixel height that the server scales to, so the height
		// check proves that scaling took place.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}
}
