/*
 * Covers the app's first run: language sync at start, the registration screen with its checks,
 * code SMS and disclaimer, the confirmation screen with contact upload and wrong and resent codes,
 * and the landing tiles and invite icons. setUp signs out by clearing the server id, sets the SIM
 * country, clears the last sent SMS and puts a location fix in place. The SMS is read from the
 * SmsManager shadow, and SmsRefused replaces that shadow for the test that needs sending to fail.
 * Because the screens drop clicks that come too soon, most taps go through click, which first lets
 * three seconds pass on the main looper.
 */
package com.dallario.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dallario.TestHost;
import com.dallario.encrypt.EncryptDecryptBean;
import com.dallario.settings.BidoSettings;
import com.dallario.social.GooglePlusActivity;
import com.dallario.social.TwitterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Start and language sync, registration, code confirmation, landing tiles, invite icons. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	/**
	 * Robolectric's application, taken fresh in setUp for every test.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		TestHost.server();
		app = RuntimeEnvironment.getApplication();
		BidoSettings.setUserUniqueServerId(null);
		// The SIM country sets the dialing prefix, so phone 9876500001 is sent to +919876500001.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
		// Cleared so that a null check on the last SMS only sees what this test sent.
		sms().clearLastSentTextMessageParams();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(12.97);
		fix.setLongitude(77.59);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	@Test
	public void startSyncsLanguagesWithServer() throws Exception {
		final String id = TestHost.signIn("9876500021", "Lang");
		// Bought on the server side; the app starts afresh, with nothing in memory.
		TestHost.post("actiontolang.php", "userid", id, "action", "set", "language", "HINDI");
		BidoSettings.setLanguageSelected(null);
		BidoSettings.setUserUniqueServerId(null);

		// At start, MainActivity must fetch the paid languages from the server, so HINDI joins
		// ENGLISH and FRENCH.
		Robolectric.buildActivity(MainActivity.class).setup();
		TestHost.waitFor(() -> "ENGLISH,FRENCH,HINDI".equals(BidoSettings.getLanguageSelected()));
		// The version gate stays shut: no unpaid language reaches the server.
		assertFalse(TestHost.post("actiontolang.php", "userid", id, "action", "get")
				.getJSONObject("data").getString("paid_languages").contains("SPANISH"));
	}

	@Test
	public void registrationSendsCodeBySmsAndRegistersOnServer() throws Exception {
		// register leaves the code sent by SMS and the confirmation screen started.
		RegistrationActivity reg = register("Ravi", "9876500001");
		ShadowSmsManager.TextSmsParams sms = sms().getLastSentTextMessageParams();
		assertEquals("+919876500001", sms.getDestinationAddress());
		// The SMS carries the plain random code that EncryptDecryptBean holds.
		assertEquals("T-Talk Confirmation Code : " + EncryptDecryptBean.getRandomCode(), sms.getText());
		TestHost.follow(reg, ConfirmationActivity.class);

		String id = waitForUserId();
		// The server holds the encrypted code: the code of the SMS confirms this user.
		assertEquals("1", TestHost.post("registration.php", "userid", id,
				"confirm_code", EncryptDecryptBean.getRandomCode()).getString("status"));
	}

	@Test
	public void registrationRefusesBadPhoneEmptyNickAndNoNetwork() {
		RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		// Five digits are too few for a phone number.
		assertRefused(reg, "Ravi", "12345", "Please enter a valid phone number.");
		assertRefused(reg, "Ravi", "0987654321", "Please do not enter phone number starting with 0.");
		// An empty nick is refused before anything is sent.
		assertRefused(reg, "", "9876500002", "Please enter 7 digit nick name.");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, an otherwise valid entry is refused too.
		assertRefused(reg, "Ravi", "9876500002", "Please check your internet connection and try again.");
		// None of the refused attempts sent an SMS or opened a screen.
		assertNull(sms().getLastSentTextMessageParams());
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	/** A device that refuses the app's SMS (no SIM service, or SEND_SMS not granted). */
	@Implements(SmsManager.class)
	public static class SmsRefused extends ShadowSmsManager {
		@Implementation
		@Override
		protected void sendTextMessage(String to, String from, String text, PendingIntent sent, PendingIntent delivered) {
			// Every send throws, as it would on a device without SMS permission.
			throw new SecurityException("Sending SMS message: uid 10001 does not have android.permission.SEND_SMS.");
		}
	}

	@Test
	@Config(shadows = SmsRefused.class)
	public void unsentCodeIsNotShownAsSent() throws Exception {
		// register taps through to the send, which throws; the failure must show as an alert and
		// the confirmation screen must not start.
		RegistrationActivity reg = register("Ravi", "9876500005");
		assertEquals("Code could not be sent. Please try again.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(reg).getNextStartedActivity());
		// The account is still created on the server even though the code was not sent.
		waitForUserId();

		ConfirmationActivity conf = Robolectric.buildActivity(ConfirmationActivity.class).setup().get();
		click(conf.findViewById(R.id.tv_sendConfirmationCode));
		// OK in the resend dialog tries the send again, which throws again; this time the failure
		// shows as a toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Code could not be sent. Please try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedRegistrationIsTold() throws Exception {
		// The server cannot be reached.
		System.setProperty("dallario.server", "http://127.0.0.1:1");
		try {
			register("Ravi", "9876500006");
			Thread.sleep(10000); // the six tries wait 2 s each
			TestHost.waitFor(() -> "Registration failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The server setup runs again whether or not the wait passed.
			TestHost.server();
		}
	}

	@Test
	public void confirmationUploadsContactsChecksCodeAndOpensLanding() throws Exception {
		final String friendId = TestHost.registerUser("9876500011", "Friend");
		// The phone book shadow's rows are static and shared between tests, so they are cleared
		// before this test's one contact is added.
		TestHost.PhoneBook.rows.clear();
		TestHost.PhoneBook.rows.add(new String[] { "Friend", "+91 98765-00011" });
		// The friend's number is written with a country code, a space and a dash, and must still
		// match 9876500011 on the server.
		Robolectric.setupContentProvider(TestHost.PhoneBook.class, ContactsContract.AUTHORITY);
		ConfirmationActivity conf = TestHost.follow(register("Me", "9876500012"), ConfirmationActivity.class);
		final String id = waitForUserId();
		// The phone book went up: the friend in it is now in this user's contact list.
		TestHost.waitFor(() -> TestHost.post("contactlist.php", "userid", id).toString()
				.contains("\"up_id\":\"" + friendId + "\""));

		((CheckBox) conf.findViewById(R.id.cb_confirm)).setChecked(true);
		// With the terms box ticked, Continue checks the code typed in this field.
		EditText code = (EditText) conf.findViewById(R.id.et_confirm_code);
		// Picks whichever of 1234 and 4321 differs from the real code, so this entry is always
		// wrong.
		code.setText(EncryptDecryptBean.getRandomCode().equals("1234") ? "4321" : "1234");
		click(conf.findViewById(R.id.tv_confirm_continue));
		TestHost.waitFor(() -> "Your code is incorrect, please try again."
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// A wrong code clears the field and leaves the user unregistered.
		assertEquals("", code.getText().toString());
		assertFalse(MainHelper.getUserRegistrationPrefValue(app));

		// Cleared so the next read is the resent SMS.
		sms().clearLastSentTextMessageParams();
		click(conf.findViewById(R.id.tv_sendConfirmationCode));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("T-Talk Confirmation Code : " + EncryptDecryptBean.getRandomCode(),
				sms().getLastSentTextMessageParams().getText());

		// With the real code, registration completes, the screen finishes and the landing screen
		// starts.
		code.setText(EncryptDecryptBean.getRandomCode());
		click(conf.findViewById(R.id.tv_confirm_continue));
		TestHost.waitFor(() -> MainHelper.getUserRegistrationPrefValue(app));
		assertTrue(conf.isFinishing());
		TestHost.follow(conf, BidoLandingActivity.class);
	}

	@Test
	public void landingTilesOpenTheirScreens() throws Exception {
		TestHost.signIn("9876500031", "Tiles");
		BidoLandingActivity landing = Robolectric.buildActivity(BidoLandingActivity.class).setup().get();
		click(landing.findViewById(R.id.rl_bidoContactList));
		// not started here: a running contact list's timer would take other tests' chat flags
		assertEquals(ContactListActivity.class.getName(),
				shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
		click(landing.findViewById(R.id.rl_bidoCallHistory));
		TestHost.follow(landing, CallHistoryActivity.class);
		click(landing.findViewById(R.id.rl_bidoNearBy));
		TestHost.follow(landing, BidoNearByActivity.class);
		click(landing.findViewById(R.id.rl_bidoMyProfile));
		TestHost.follow(landing, MyProfileActivity.class);
		click(landing.findViewById(R.id.rl_bidoMenu));
		TestHost.follow(landing, BidoMenuActivity.class);
	}

	@Test
	public void inviteIconsOpenSocialScreens() {
		RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		reg.findViewById(R.id.img_facebook_invite).performClick();
		TestHost.follow(reg, Facebook.class);
		reg.findViewById(R.id.img_twitter_invite).performClick();
		TestHost.follow(reg, TwitterActivity.class);
		reg.findViewById(R.id.img_googleplus_invite).performClick();
		TestHost.follow(reg, GooglePlusActivity.class);
	}

	/** Fills the registration screen, taps Continue and OK in the disclaimer. */
	private RegistrationActivity register(String nick, String phone) {
		// Each call builds a new registration screen.
		RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.et_user_name)).setText(nick);
		((EditText) reg.findViewById(R.id.et_phone_number)).setText(phone);
		reg.findViewById(R.id.tv_regis_continue).performClick();
		// OK in the disclaimer goes ahead; idle runs the work it posts, including the SMS.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return reg;
	}

	private void assertRefused(Activity reg, String nick, String phone, String alert) {
		((EditText) reg.findViewById(R.id.et_user_name)).setText(nick);
		((EditText) reg.findViewById(R.id.et_phone_number)).setText(phone);
		// No disclaimer is tapped here: each refusal must show its alert on the Continue tap
		// alone, as the latest dialog.
		reg.findViewById(R.id.tv_regis_continue).performClick();
		assertEquals(alert, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** The screens drop a click that comes too soon after the last one: let time pass first. */
	private static void click(View view) {
		// idleFor both moves the clock and runs the looper's due tasks before the click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		view.performClick();
	}

	private String waitForUserId() throws Exception {
		// The user id appears in the registration preferences once the server answers, and is
		// empty until then.
		TestHost.waitFor(() -> MainHelper.getUserRegistrationPrefs(app).getString(MainHelper.userIdPrefKey, "").length() > 0);
		return MainHelper.getUserRegistrationPrefs(app).getString(MainHelper.userIdPrefKey, "");
	}

	private static ShadowSmsManager sms() {
		// The shadow of the default SmsManager, the one the app sends through.
		return shadowOf(SmsManager.getDefault());
	}
}
