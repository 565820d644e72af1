/*
 * Robolectric tests for the settings screens: privacy toggles, the chat background, ring and
 * message tones, and the about and terms screens. Each test drives the real activities by tapping
 * views and handing back activity results by hand. It then checks stored preferences, shadow state
 * or what the stub server now returns. Privacy changes are uploaded asynchronously, so their
 * effect is read back through the friend's view of the user and the nearby search inside
 * TestHost.waitFor. Tapping, friend rows, picture files and alert text come from helpers shared
 * with ProfileTest and LanguageTest.
 */
package com.dallario.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dallario.TestHost;
import com.dallario.settings.FileStorageSetting;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts against the server TestHost.server() provides; the upload-failure test
		// points the app elsewhere and calls it again at its end.
		TestHost.server();
	}

	/**
	 * Runs the nearby search as finder, from a fixed spot close to the position the first test
	 * stores, and matches on the serialized data array. The up_id must therefore appear as a JSON
	 * string: for userId "42" the text searched for is "up_id":"42", and a numeric 42 would not
	 * match.
	 */
	private static boolean nearbyFinds(String finder, String userId) throws Exception {
		JSONObject reply = TestHost.post("bidonearby.php", "userid", finder, "latitude", "12.97", "longitude", "77.59");
		return reply.getJSONArray("data").toString().contains("\"up_id\":\"" + userId + "\"");
	}

	@Test
	public void privacyTogglesAreSavedAndAppliedByTheServer() throws Exception {
		// Only me is signed in on the app; friend exists on the server alone, and friend's contact
		// list gets me's number so friend's view of me can be read back.
		String me = TestHost.signIn("919833000001", "Ada");
		String friend = TestHost.registerUser("919833000002", "Ben");
		TestHost.contacts(friend, "919833000001");
		TestHost.post("updateprofile.php", "userid", me, "status", "Busy");
		// A status and a position are stored first, so each later check has a non-empty value that
		// the server can show or blank.
		TestHost.post("updatelocation.php", "userid", me, "latitude", "12.9716", "longitude", "77.5946");

		PrivacySettingsActivity privacy = Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();
		int[] toggles = { R.id.togglebuttonNearby, R.id.togglebuttonLocation, R.id.togglebuttonProfile,
				R.id.togglebuttonOnlineStatus };
		// Every toggle starts unchecked and is tapped once; the four 0 preferences that follow
		// show that a checked toggle is stored as 0.
		for (int id : toggles) {
			assertFalse(((ToggleButton) privacy.findViewById(id)).isChecked());
			ProfileTest.tap(privacy, id);
		}
		assertEquals(0, MenuHelper.getPrivacyNearbyPrefValue(privacy));
		assertEquals(0, MenuHelper.getPrivacyLocationPrefValue(privacy));
		assertEquals(0, MenuHelper.getPrivacyProfilePrefValue(privacy));
		assertEquals(0, MenuHelper.getPrivacyStatusPrefValue(privacy));
		// Uploads finish asynchronously, so the test waits until status, latitude and nearby
		// visibility have all reached the server.
		TestHost.waitFor(() -> {
			JSONObject row = ProfileTest.friendRow(friend, me);
			return "Busy".equals(row.getString("up_status")) && "12.9716".equals(row.getString("up_latitude"))
					&& nearbyFinds(friend, me);
		});

		// Profile and location hidden again: the server no longer gives them out.
		ProfileTest.tap(privacy, R.id.togglebuttonProfile);
		// Profile goes back to unchecked, which the next line shows is stored as 1; the location
		// preference is not asserted here.
		ProfileTest.tap(privacy, R.id.togglebuttonLocation);
		assertEquals(1, MenuHelper.getPrivacyProfilePrefValue(privacy));
		// Hidden fields still come back, as empty strings rather than as missing keys.
		TestHost.waitFor(() -> {
			JSONObject row = ProfileTest.friendRow(friend, me);
			return "".equals(row.getString("up_status")) && "".equals(row.getString("up_latitude"));
		});

		// Offline: the toggle goes back and the alert shows.
		shadowOf((ConnectivityManager) privacy.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Nearby is checked at this point; with no active network the tap is undone, so the toggle
		// stays checked and the preference stays 0.
		ProfileTest.tap(privacy, R.id.togglebuttonNearby);
		assertTrue(((ToggleButton) privacy.findViewById(R.id.togglebuttonNearby)).isChecked());
		assertEquals(0, MenuHelper.getPrivacyNearbyPrefValue(privacy));
		assertEquals(privacy.getString(R.string.NetConnectionMSG), LanguageTest.alert());
		// Nothing was uploaded, so the server still lists me in the friend's nearby search.
		assertTrue(nearbyFinds(friend, me));
	}

	@Test
	public void privacyToggleIsPutBackAndTheUserToldWhenTheUploadFails() throws Exception {
		TestHost.signIn("919833000004", "Dee");
		PrivacySettingsActivity privacy = Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();
		ToggleButton profile = (ToggleButton) privacy.findViewById(R.id.togglebuttonProfile);
		// The device has a network, but the server does not answer.
		System.setProperty("dallario.server", "http://127.0.0.1:1");
		// The profile toggle starts unchecked after a fresh sign-in; the tap checks it and starts
		// an upload that gets no answer.
		ProfileTest.tap(privacy, R.id.togglebuttonProfile);
		// The toggle only flips back once the failed upload returns, hence the wait rather than an
		// immediate check.
		TestHost.waitFor(() -> !profile.isChecked());
		assertEquals(1, MenuHelper.getPrivacyProfilePrefValue(privacy));
		assertEquals(privacy.getString(R.string.NetConnectionMSG), LanguageTest.alert());
		// Same call as setUp, run after the server property was changed above.
		TestHost.server();
	}

	@Test
	public void backgroundFromLibraryOrGalleryIsStored() throws Exception {
		TestHost.signIn("919833000003", "Cyd");
		BidoMenuActivity menu = Robolectric.buildActivity(BidoMenuActivity.class).setup().get();
		// Both background sources end up writing this one file; its path is what the result extra
		// and the preference must carry.
		File stored = new File(FileStorageSetting.getBackgroundImageFolder(), "bido_background.jpg");

		ProfileTest.tap(menu, R.id.tv_menuBackgroundSettings);
		// Item 0 of the chooser is the built-in library, started for a result; Robolectric does
		// not launch it, so its intent is used to build BackgroundSettings directly.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent library = shadowOf(menu).getNextStartedActivityForResult().intent;
		BackgroundSettings backgrounds = Robolectric.buildActivity(BackgroundSettings.class, library).setup().get();
		((GridView) backgrounds.findViewById(R.id.gridviewBackgroundSettings)).performItemClick(null, 2, 2);
		// Grid position 2 picks one of the built-in images; the screen closes with RESULT_OK and
		// BACKGROUND_PATH set to the stored file.
		assertTrue(backgrounds.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(backgrounds).getResultCode());
		assertEquals(stored.toString(), shadowOf(backgrounds).getResultIntent().getStringExtra("BACKGROUND_PATH"));
		// The result is passed back to the menu by hand, and the menu saves the path to the
		// preference.
		shadowOf(menu).receiveResult(library, Activity.RESULT_OK, shadowOf(backgrounds).getResultIntent());
		// The chat window reads it under this name.
		assertEquals(stored.toString(), MenuHelper.getBidoBgImagePathPref(menu));

		// The file is deleted so the gallery pick has to write it again, which isFile checks
		// below.
		assertTrue(stored.delete());
		ProfileTest.tap(menu, R.id.tv_menuBackgroundSettings);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// ProfileTest.picture writes an image into the cache file; the gallery result carries it
		// as a file Uri.
		File picked = ProfileTest.picture(new File(menu.getCacheDir(), "wall.jpg"));
		shadowOf(menu).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals("Background image set successfully.", ShadowToast.getTextOfLatestToast());
		assertTrue(stored.isFile());
		assertEquals(stored.toString(), MenuHelper.getBidoBgImagePathPref(menu));

		// A file that is no picture keeps the background already set.
		long size = stored.length();
		// With invalid image data disallowed, the shadow bitmap factory fails to decode the text
		// file instead of yielding a bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File text = new File(menu.getCacheDir(), "notes.txt");
		Files.write(text.toPath(), "no picture".getBytes());
		ProfileTest.tap(menu, R.id.tv_menuBackgroundSettings);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		gallery = shadowOf(menu).getNextStartedActivityForResult().intent;
		shadowOf(menu).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		// An unchanged length shows the stored background was not overwritten.
		assertEquals(size, stored.length());

		// A pick from a provider without the file path column and without rows (here the phone book).
		TestHost.PhoneBook.rows.clear();
		// PhoneBook is registered as the contacts provider with its rows cleared, so querying the
		// picked Uri gives no rows and no file path column; the pick must leave the background as
		// it was.
		Robolectric.setupContentProvider(TestHost.PhoneBook.class, ContactsContract.AUTHORITY);
		ProfileTest.tap(menu, R.id.tv_menuBackgroundSettings);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		gallery = shadowOf(menu).getNextStartedActivityForResult().intent;
		shadowOf(menu).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(ContactsContract.Contacts.CONTENT_URI));
		assertEquals(size, stored.length());
	}

	@Test
	public void tonesPlayWhenTappedAndTheChoiceIsSaved() throws Exception {
		// Every MediaPlayer created is collected here, so the last entry is the one started by the
		// latest tap.
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Each source reports a 1000 ms duration with no preparation delay, so the shadow players
		// can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		BidoMenuActivity menu = Robolectric.buildActivity(BidoMenuActivity.class).setup().get();

		ProfileTest.tap(menu, R.id.tv_menuRingTone);
		// The ringtone screen opened by the menu tap, taken from TestHost.follow.
		BidoRingtoneActivity ringtone = TestHost.follow(menu, BidoRingtoneActivity.class);
		((ListView) ringtone.findViewById(R.id.lvBidoRingtone)).performItemClick(null, 1, 1);
		// Row 1 of the ringtone list plays bido_ringtone_walk_in_the_rain.
		MediaPlayer played = players.get(players.size() - 1);
		assertTrue(played.isPlaying());
		assertEquals(R.raw.bido_ringtone_walk_in_the_rain, shadowOf(played).getSourceResId());
		// The header saves the current choice and closes the screen; the stored value equals the
		// list position, 1.
		ringtone.findViewById(R.id.ll_headerGroupChatCreate).performClick();
		assertTrue(ringtone.isFinishing());
		assertEquals(1, BidoToneHelper.getBidoRingtonePrefValue(menu));

		ProfileTest.tap(menu, R.id.tv_menuMessageRingtone);
		BidoMessagetoneActivity messagetone = TestHost.follow(menu, BidoMessagetoneActivity.class);
		((ListView) messagetone.findViewById(R.id.lvBidoMessageTone)).performItemClick(null, 4, 4);
		// Row 4 of the message tone list plays bido_msgtone_fog, and 4 is stored.
		played = players.get(players.size() - 1);
		assertTrue(played.isPlaying());
		assertEquals(R.raw.bido_msgtone_fog, shadowOf(played).getSourceResId());
		messagetone.findViewById(R.id.ll_headerGroupChatCreate).performClick();
		assertTrue(messagetone.isFinishing());
		assertEquals(4, BidoToneHelper.getBidoMessagetonePrefValue(menu));
	}

	@Test
	public void ringtonePlayerIsReleasedWhenTheNextToneIsTapped() throws Exception {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		BidoRingtoneActivity ringtone = Robolectric.buildActivity(BidoRingtoneActivity.class).setup().get();
		ListView list = (ListView) ringtone.findViewById(R.id.lvBidoRingtone);
		// Two taps create two players; the first must be released (state END) before the second
		// plays, so only one tone sounds at a time.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		assertEquals(2, players.size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertTrue(players.get(1).isPlaying());
	}

	@Test
	public void aboutOpensTheSiteAndTermsShowTheirText() throws Exception {
		BidoMenuActivity menu = Robolectric.buildActivity(BidoMenuActivity.class).setup().get();
		ProfileTest.tap(menu, R.id.ll_menuAbout);
		AboutActivity about = TestHost.follow(menu, AboutActivity.class);
		// The footer starts an ACTION_VIEW intent for the vendor site.
		about.findViewById(R.id.tv_aboutFooter).performClick();
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.vendor-site.example", site.getDataString());

		// The terms screen is built directly; its body text is found by walking the whole view
		// tree with texts.
		TermsAndCondition terms = Robolectric.buildActivity(TermsAndCondition.class).setup().get();
		assertEquals("Terms and Conditions", ProfileTest.text(terms, R.id.tv_termsHeader));
		assertTrue(texts(terms.getWindow().getDecorView()).contains("By registering you agree"));
	}

	/**
	 * Depth-first walk that adds each TextView's text plus a newline, then the text of every child
	 * of a ViewGroup; other views add nothing. A layout holding TextViews "A" and "B" gives
	 * "A\nB\n". Buttons are TextViews too, so their labels are included.
	 */
	private static String texts(View view) {
		String all = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all += texts(((ViewGroup) view).getChildAt(i));
		}
		return all;
	}
}
