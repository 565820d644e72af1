/*
 * Buys an extra language through the language screen and its purchase screens, and checks that it
 * is granted only when the store reports payment. Granted means it is stored in BidoSettings,
 * shown in the list and recorded in paid_languages on the server. InAppBilling.setPaid and
 * ConstantsBido.IS_IRANIAN_APP are static switches set by the tests and reset in tearDown. The
 * shown, alert, paidOnServer and askToBuyGerman helpers are package-visible to other tests.
 */
package com.dallario.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.vending.billing.InAppBilling;
import com.dallario.TestHost;
import com.dallario.settings.BidoSettings;
import com.dallario.util.ConstantsBido;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	@Before
	public void setUp() throws Exception {
		TestHost.server();
	}

	@After
	public void tearDown() {
		InAppBilling.setPaid(false);
		ConstantsBido.IS_IRANIAN_APP = false;
	}

	static List<String> shown(Activity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.lv_languages)).getAdapter();
		List<String> rows = new ArrayList<String>();
		// A list not yet given an adapter reads as empty instead of failing, so waitFor can poll
		// it while the load runs.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(String.valueOf(adapter.getItem(i)));
		}
		return rows;
	}

	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static String paidOnServer(String userId) throws Exception {
		// The server's paid list is a comma-joined string, and it is empty while nothing is paid.
		return TestHost.post("actiontolang.php", "userid", userId, "action", "get").getJSONObject("data")
				.getString("paid_languages");
	}

	/** Opens the language screen, switches to the languages to buy and asks to buy GERMAN. */
	static Activity askToBuyGerman(ActivityController<BidoLanguageActivity> controller, Class<? extends Activity> screen)
			throws Exception {
		final Activity languages = controller.get();
		// The two default languages must be listed first. Switching earlier would act on an
		// unloaded list.
		TestHost.waitFor(() -> shown(languages).equals(Arrays.asList("ENGLISH", "FRENCH")));
		ProfileTest.tap(languages, R.id.img_availLanguage);
		List<String> toBuy = shown(languages);
		assertFalse(toBuy.contains("ENGLISH"));
		int german = toBuy.indexOf("GERMAN");
		((ListView) languages.findViewById(R.id.lv_languages)).performItemClick(null, german, german);
		ProfileTest.tap(languages, R.id.btn_languageDownload);
		return TestHost.follow(languages, screen);
	}

	@Test
	public void languageIsGrantedOnlyWhenPaid() throws Exception {
		String me = TestHost.signIn("919822000001", "Lea");
		ActivityController<BidoLanguageActivity> controller = Robolectric.buildActivity(BidoLanguageActivity.class).setup();
		Activity languages = controller.get();

		// Nothing chosen yet.
		TestHost.waitFor(() -> shown(languages).size() == 2);
		ProfileTest.tap(languages, R.id.img_availLanguage);
		// Asking to buy with nothing ticked is refused with an alert, and the second tap switches
		// back to the owned list.
		ProfileTest.tap(languages, R.id.btn_languageDownload);
		assertEquals("Please selecte atleast one languge to buy.", alert());
		ProfileTest.tap(languages, R.id.img_availLanguage);

		Activity purchase = askToBuyGerman(controller, LanguagePurchaseActivity.class);
		// One language at 1.50 gives this total.
		assertEquals("Total : 1.50", ProfileTest.text(purchase, R.id.tv_languagePurchaseTotal));

		// The store answers unpaid: nothing is granted.
		ProfileTest.tap(purchase, R.id.btn_languagePurchaseBuy);
		assertEquals("The purchase was not completed.", alert());
		assertFalse(purchase.isFinishing());
		assertEquals(TestHost.LANGUAGES, BidoSettings.getLanguageSelected());
		// The stored settings are reloaded to prove that the failed purchase wrote nothing, not
		// only that memory stayed unchanged.
		MainHelper.initUserCredentialPrefValue(RuntimeEnvironment.getApplication());
		assertEquals(TestHost.LANGUAGES, BidoSettings.getLanguageSelected());
		assertFalse(LanguageHelper.IS_LANGUAGE_PURCHASED);
		assertEquals("", paidOnServer(me));

		// Paid: the language is stored here and on the server, and the language screen shows it.
		InAppBilling.setPaid(true);
		ProfileTest.tap(purchase, R.id.btn_languagePurchaseBuy);
		assertTrue(purchase.isFinishing());
		TestHost.waitFor(() -> "GERMAN".equals(paidOnServer(me)));
		// Restarting the screen makes it load again, and the bought language has to come back from
		// storage and the server.
		controller.pause().stop().restart().resume();
		TestHost.waitFor(() -> shown(languages).contains("GERMAN"));
		assertEquals("ENGLISH,FRENCH,GERMAN", BidoSettings.getLanguageSelected());
	}

	@Test
	public void serverListIsShownWithoutPaidLanguagesAndAFailedLoadIsTold() throws Exception {
		TestHost.signIn("919822000003", "Noa");
		// The phone holds a list the server does not; nothing is paid.
		BidoSettings.setLanguageSelected("ENGLISH,FRENCH,GERMAN");
		Activity languages = Robolectric.buildActivity(BidoLanguageActivity.class).setup().get();
		TestHost.waitFor(() -> shown(languages).equals(Arrays.asList("ENGLISH", "FRENCH")));
		assertEquals(TestHost.LANGUAGES, BidoSettings.getLanguageSelected());

		// The server cannot be reached.
		System.setProperty("dallario.server", "http://127.0.0.1:1");
		try {
			Robolectric.buildActivity(BidoLanguageActivity.class).setup();
			TestHost.waitFor(() -> "Please check your internet connection and try again.".equals(alert()));
		} finally {
			// Runs even if the wait fails, so later tests get the stub server back.
			TestHost.server();
		}
	}

	@Test
	public void iranianAppBuysThroughItsOwnScreenAndUnpaidStaysUnpaid() throws Exception {
		String me = TestHost.signIn("919822000002", "Dara");
		ConstantsBido.IS_IRANIAN_APP = true;
		Activity purchase = askToBuyGerman(Robolectric.buildActivity(BidoLanguageActivity.class).setup(),
				LanguagePurchaseIranActivity.class);
		// The same single language costs 5000 on this screen.
		assertEquals("Total : 5000", ProfileTest.text(purchase, R.id.tv_languagePurchaseTotal));
		ProfileTest.tap(purchase, R.id.btn_languagePurchaseBuy);
		assertEquals("The purchase was not completed.", alert());
		assertEquals(TestHost.LANGUAGES, BidoSettings.getLanguageSelected());
		assertEquals("", paidOnServer(me));
	}
}
