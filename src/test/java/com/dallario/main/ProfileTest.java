/*
 * Exercises the profile and status screens through their real dialogs, activity results and server
 * round trips. setUp mounts external storage and registers MediaScanner as the media authority, so
 * picture results have a folder to land in and media lookups get an answer. The profile test
 * follows a fixed order: place lookup, camera picture, removal, gallery picture, a refused gallery
 * item, name, birth date, gender, then a failed and a successful update. After that, the friend's
 * contact list is read back from the server and the uploaded photo is downloaded and compared by
 * size. The status test picks a preset, overrides it, and checks that the profile shows it after
 * coming back to the front.
 */
package com.dallario.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallario.TestHost;
import com.dallario.prefs.MyProfilePrefs;
import com.dallario.settings.BidoSettings;
import com.dallario.settings.FileStorageSetting;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() throws Exception {
		TestHost.server();
		// The picture folder sits on external storage, which must read as mounted for the camera
		// and gallery steps.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** The device's media scanner, which the platform asks about a camera's file output. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// arg is taken as a file path and handed back as a file Uri under EXTRA_STREAM,
			// whatever method is asked for.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Returning true marks the provider as loaded; getType, insert, delete and update do
		 * nothing.
		 */
		public boolean onCreate() {
			return true;
		}

		/** An item that gives no file path (no _data column, no row). */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// Every query gets this same empty one-column cursor, whatever its Uri or projection.
			return new MatrixCursor(new String[] { "_id" });
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Taps a view after the screens' one-second double-tap guard. */
	static void tap(Activity activity, int id) {
		// idleFor moves the clock 1100 ms and runs the main looper's due work; idle after the
		// click runs whatever the click posted, such as a dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A picture as the camera or the gallery leaves it. */
	static File picture(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A 300 by 400 bitmap compressed as JPEG at quality 90 gives a real, decodable image the
		// screen can read and save.
		Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	static JSONObject friendRow(String friendId, String userId) throws Exception {
		// Fetches the friend's contact list from the server and returns the row whose up_id is
		// userId, or null when that user is not in it.
		JSONArray rows = TestHost.post("contactlist.php", "userid", friendId).getJSONArray("data");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("up_id").equals(userId)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	private static void pickDate(int year, int month, int day) {
		// Flushes the main looper so the date dialog opened by the tap exists before it is
		// fetched.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based here, so pickDate(1990, 2, 5) means 5 March 1990, shown as
		// 5-3-1990.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void profileIsEditedAndUploadedForFriends() throws Exception {
		String me = TestHost.signIn("919811000001", "Pia");
		String friend = TestHost.registerUser("919811000002", "Raj");
		// Puts my number in the friend's contacts, so friendRow can find my row at the end.
		TestHost.contacts(friend, "919811000001");
		TestHost.post("updateprivacy.php", "userid", me, "profile_privacy", "0");
		// The static icon path is cleared before the screen opens.
		BidoSettings.setProfileIconPath(null);
		// The host's location fix.
		BidoSettings.setUserLatitude("12.9716");
		BidoSettings.setUserLongitude("77.5946");

		// The place comes from the network: the screen opens without waiting for it.
		CountDownLatch network = new CountDownLatch(1);
		// Every AsyncTask runs on its own thread, which first waits up to five seconds on the
		// latch, so the place lookup cannot finish before the first assertion.
		ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
			try {
				network.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			task.run();
		}).start());
		MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		// The screen is already up while the lookup is held back, so the place is still empty.
		assertEquals("", text(profile, R.id.tv_profilePlace));
		network.countDown();
		// Releasing the latch lets the lookup finish; 12.9716 and 77.5946 are shown with two
		// decimals, as 12.97 and 77.59.
		TestHost.waitFor(() -> "Lat 12.97, Lng 77.59 area".equals(text(profile, R.id.tv_profilePlace)));
		ShadowActivity shadow = shadowOf(profile);
		// Camera and gallery pictures both end up at this one path, named after my phone number.
		String saved = new File(FileStorageSetting.getProfilePicFolder(), "919811000001.jpg").toString();

		// Picture from the camera.
		tap(profile, R.id.img_userProfilePic);
		// Item 0 of the chooser is the camera; item 1 is the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes the picture where the capture intent asked, as the camera would, before the
		// result comes back.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The result data is empty, so the screen must take the picture from the EXTRA_OUTPUT
		// file.
		shadow.receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals(saved, MyProfilePrefs.getUserProfilePicPrefValue(profile));

		// Removed.
		tap(profile, R.id.imgProfileRemoveBut);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", MyProfilePrefs.getUserProfilePicPrefValue(profile));
		// With no picture, the remove button is off; it comes back on once the gallery picture is
		// saved.
		assertFalse(profile.findViewById(R.id.imgProfileRemoveBut).isEnabled());

		// Picture from the gallery.
		tap(profile, R.id.img_userProfilePic);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File picked = picture(new File(profile.getCacheDir(), "gallery.jpg"));
		// The picked item is a file Uri, so its path can be read directly.
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(saved, MyProfilePrefs.getUserProfilePicPrefValue(profile));
		assertTrue(profile.findViewById(R.id.imgProfileRemoveBut).isEnabled());
		// A gallery item that gives no file path is refused, the screen stays.
		tap(profile, R.id.img_userProfilePic);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals("Corrupt Image .", ShadowToast.getTextOfLatestToast());

		// Name.
		tap(profile, R.id.rl_profileName);
		// The dialog's view is a LinearLayout whose first child is the name field.
		AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((LinearLayout) shadowOf(nameDialog).getView()).getChildAt(0)).setText("Pina");
		nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Pina", text(profile, R.id.tv_profileName));
		// Kept over a restart.
		BidoSettings.setUserName(null);
		// After the static name is cleared, reloading from preferences must bring back Pina, which
		// shows the name was stored and not only held in memory.
		MainHelper.initUserCredentialPrefValue(profile);
		assertEquals("Pina", BidoSettings.getUserName());

		// Birth date: a future date is refused, then a past one is kept.
		tap(profile, R.id.rl_profileDOB);
		// January 1 of next year is in the future whatever today is, so it must be refused and the
		// stored birth date stays empty.
		pickDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
		assertEquals("Future date is not accepted.", ShadowToast.getTextOfLatestToast());
		assertEquals("", MyProfilePrefs.getUserDOBPrefValue(profile));
		pickDate(1990, 2, 5);
		assertEquals("5-3-1990", text(profile, R.id.tv_profileDOB));
		assertEquals("5-3-1990", MyProfilePrefs.getUserDOBPrefValue(profile));

		// Gender.
		tap(profile, R.id.rl_profileGender);
		ListView genders = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()
				.findViewById(R.id.lv_prompt);
		// Position 1 in the gender list is Female.
		genders.performItemClick(null, 1, 1);
		assertEquals("Female", text(profile, R.id.tv_profileGender));

		// Update.
		View update = profile.findViewById(R.id.tv_profileUpdate);
		// The edits above have switched Update on.
		assertTrue(update.isEnabled());
		// Refused by the server (an account it does not know): shown as failed, Update stays on.
		BidoSettings.setUserUniqueServerId("0");
		tap(profile, R.id.tv_profileUpdate);
		TestHost.waitFor(() -> "Profile update on server is Failed.".equals(shadowOf(
				ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertTrue(update.isEnabled());
		// With the real id restored the update succeeds, and the button goes off until something
		// changes again.
		BidoSettings.setUserUniqueServerId(me);
		tap(profile, R.id.tv_profileUpdate);
		TestHost.waitFor(() -> "Your profile updated successfully.".equals(shadowOf(
				ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertFalse(update.isEnabled());

		JSONObject row = friendRow(friend, me);
		assertEquals("Pina", row.getString("up_name"));
		// No status was set in this test, so the friend's row reads Available.
		assertEquals("Available", row.getString("up_status"));
		// Downloads the uploaded image from the stub server's HTTP port, using the path the row
		// gives.
		InputStream in = new URL("http://127.0.0.1:" + StubServer.DEFAULT_HTTP_PORT + "/webservices/"
				+ row.getString("up_image")).openStream();
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			photo.write(b);
		}
		in.close();
		// A byte count equal to the saved file's length shows the server holds the same picture.
		assertEquals(new File(saved).length(), photo.size());
	}

	@Test
	public void statusIsKeptAndShownOnTheProfile() throws Exception {
		TestHost.signIn("919811000004", "Ivo");
		ActivityController<MyProfileActivity> controller = Robolectric.buildActivity(MyProfileActivity.class).setup();
		MyProfileActivity profile = controller.get();

		tap(profile, R.id.rl_profileStatus);
		StatusActivity status = TestHost.follow(profile, StatusActivity.class);
		ListView presets = (ListView) status.findViewById(R.id.lv_defaultstatus);
		// Position 1 of the presets is Busy, which fills the text field; the typed text then
		// replaces it.
		presets.performItemClick(null, 1, 1);
		assertEquals("Busy", text(status, R.id.et_statusText));
		((EditText) status.findViewById(R.id.et_statusText)).setText("Gone fishing");
		status.findViewById(R.id.btn_statusOk).performClick();
		// OK closes the status screen.
		assertTrue(status.isFinishing());

		// Restart and resume bring the profile back to the front, where it must read again the
		// status the status screen kept.
		controller.pause().stop().restart().resume();
		assertEquals("Gone fishing", text(profile, R.id.tv_profileStatus));
		assertEquals("Gone fishing", MyProfilePrefs.getUserStatusPrefValue(profile));
		// The new status counts as an unsaved change, so Update is on.
		assertTrue(profile.findViewById(R.id.tv_profileUpdate).isEnabled());
	}
}
