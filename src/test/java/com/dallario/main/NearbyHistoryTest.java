/*
 * Drives the nearby-users and call-history screens end to end. Each test seeds users, privacy,
 * positions or call records through TestHost posts, opens the landing screen with a simulated
 * location fix, taps a tile and follows the activity it starts. List contents are read by asking
 * the adapter for fresh row views rather than laid-out children, and asynchronous loads are
 * awaited with TestHost.waitFor. The last test drops the active network and checks that each
 * action stops at the offline alert instead of loading, deleting or opening anything.
 */
package com.dallario.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallario.TestHost;
import com.dallario.bean.NearByBidoBean;
import com.dallario.util.ConstantsBido;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearbyHistoryTest {

	/**
	 * Robolectric's application, fetched anew in setUp for every test; used to reach the location
	 * and connectivity system services.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHost.server();
		app = RuntimeEnvironment.getApplication();
	}

	/** The landing screen on a device whose location fix (the host's part) is lat, lng. */
	private BidoLandingActivity landing(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// Both the wall clock and the elapsed clock are stamped with the current time, so the fix
		// reads as just taken.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The fix must be in place before setup(), because the landing screen is built on the next
		// line.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		BidoLandingActivity landing = Robolectric.buildActivity(BidoLandingActivity.class).setup().get();
		// Two seconds pass once the screen is up, so the first tile click is not dropped by the
		// screens' too-soon click guard.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		return landing;
	}

	/** Another user at lat, lng who shares (nearby privacy "0") or hides ("1") the position. */
	private static String userAt(String phone, String name, String nearbyPrivacy, double lat, double lng) throws Exception {
		String id = TestHost.registerUser(phone, name);
		TestHost.post("updateprivacy.php", "userid", id, "nearby_privacy", nearbyPrivacy);
		// Coordinates are sent as strings; the id returned is the one the server gave at
		// registration.
		TestHost.post("updatelocation.php", "userid", id, "latitude", "" + lat, "longitude", "" + lng);
		return id;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String> names(ListView list, int nameId) {
		List<String> names = new ArrayList<String>();
		// The adapter is checked on every pass, so a list with no adapter yields an empty list
		// instead of failing. getView with a null convertView builds a new row each time, whether
		// or not the list has been laid out.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(text(list.getAdapter().getView(i, null, list), nameId));
		}
		return names;
	}

	private static void longPress(ListView list) {
		// populateItems lays out the rows so that getChildAt(0) exists; the long press always goes
		// to the first visible row.
		shadowOf(list).populateItems();
		list.getChildAt(0).performLongClick();
	}

	@Test
	public void nearbyUsersAreListedAndOpenTheChat() throws Exception {
		TestHost.signIn("919711000010", "Kiran");
		String near = userAt("919711000011", "Lata", "0", 64.150, -21.930);
		userAt("919711000012", "Mohan", "0", 65.680, -18.090);
		// Nisha stands exactly at the device's position but hides it, and Mohan shares his
		// position but is roughly 250 km away; the assertion below needs the list to hold Lata
		// alone.
		userAt("919711000013", "Nisha", "1", 64.140, -21.940);
		BidoLandingActivity landing = landing(64.140, -21.940);
		landing.findViewById(R.id.rl_bidoNearBy).performClick();
		BidoNearByActivity nearby = TestHost.follow(landing, BidoNearByActivity.class);

		ListView rows = (ListView) nearby.findViewById(R.id.lv_nearByList);
		TestHost.waitFor(() -> rows.getAdapter() != null);
		assertEquals(Arrays.asList("Lata"), names(rows, R.id.tvNearByUserNameMain));
		View row = rows.getAdapter().getView(0, null, rows);
		// Worked number: from 64.140,-21.940 to 64.150,-21.930 is 0.01° of latitude (about 1.11
		// km) and 0.01° of longitude at latitude 64.14° (about 0.49 km). Together these give about
		// 1.21 km.
		assertEquals("1.21 km", text(row, R.id.tv_nearByDistance));

		row.performClick();
		// The row click must start ChatActivity with the nearby launcher tag and the tapped user's
		// NearByBidoBean.
		Intent chat = shadowOf(nearby).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(ConstantsBido.NEARBYBIDO_LAUNCHER, chat.getStringExtra(ConstantsBido.KEY_LAUNCHER));
		assertEquals(near, ((NearByBidoBean) chat.getSerializableExtra(ConstantsBido.KEY_ARRAYLIST_OBJECT))
				.getFriendNearbyId());
	}

	@Test
	public void callHistoryTabsListAndDelete() throws Exception {
		String me = TestHost.signIn("919711000020", "Om");
		String ann = TestHost.registerUser("919711000021", "Pia");
		String bob = TestHost.registerUser("919711000022", "Raj");
		// Pia's call is outgoing (from me) and lasts 66000 - 1000 = 65000 ms; Raj's call is
		// incoming (to me) and starts later, at 2000.
		TestHost.post("savecallhistory.php", "from", me, "to", ann, "start_time", "1000", "end_time", "66000",
				"calltype", "translated");
		TestHost.post("savecallhistory.php", "from", bob, "to", me, "start_time", "2000", "end_time", "5000",
				"calltype", "direct");
		BidoLandingActivity landing = landing(28.61, 77.20);
		landing.findViewById(R.id.rl_bidoCallHistory).performClick();
		CallHistoryActivity history = TestHost.follow(landing, CallHistoryActivity.class);

		ListView rows = (ListView) history.findViewById(R.id.lv_callHistoryList);
		// At first both calls are listed, Raj's later call before Pia's. The Out tab then keeps
		// only Pia, and the In tab only Raj.
		TestHost.waitFor(() -> names(rows, R.id.tv_callHistUserName).equals(Arrays.asList("Raj", "Pia")));
		history.findViewById(R.id.img_callHistoryOut).performClick();
		TestHost.waitFor(() -> names(rows, R.id.tv_callHistUserName).equals(Arrays.asList("Pia")));
		// 65000 ms is 65 s, shown as hours, minutes and seconds: 00:01:05.
		assertEquals("00:01:05", text(rows.getAdapter().getView(0, null, rows), R.id.tv_callHistDuration));
		history.findViewById(R.id.img_callHistoryIn).performClick();
		TestHost.waitFor(() -> names(rows, R.id.tv_callHistUserName).equals(Arrays.asList("Raj")));

		longPress(rows);
		// Confirming deletes the only incoming entry; the adapter stays but has no rows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.waitFor(() -> rows.getAdapter().getCount() == 0);
		assertEquals("Call history deleted.", ShadowToast.getTextOfLatestToast());

		history.findViewById(R.id.img_callHistoryIn).performClick();
		// Opening In again with nothing left leaves the list with no adapter and shows the
		// empty-list text.
		TestHost.waitFor(() -> rows.getAdapter() == null);
		assertEquals(View.VISIBLE, history.findViewById(R.id.tv_callHistoryEmptyList).getVisibility());
	}

	@Test
	public void withoutNetworkNothingIsLoaded() throws Exception {
		String me = TestHost.signIn("919711000030", "Sara");
		String ann = TestHost.registerUser("919711000031", "Tara");
		TestHost.post("savecallhistory.php", "from", me, "to", ann, "start_time", "1000", "end_time", "2000",
				"calltype", "direct");
		BidoLandingActivity landing = landing(28.61, 77.20);
		landing.findViewById(R.id.rl_bidoCallHistory).performClick();
		CallHistoryActivity history = TestHost.follow(landing, CallHistoryActivity.class);
		ListView rows = (ListView) history.findViewById(R.id.lv_callHistoryList);
		// The list must be loaded before the network goes away, so the long press below has a row
		// to act on.
		TestHost.waitFor(() -> rows.getAdapter() != null);

		// With no active network, every action below must stop at the NetConnectionMSG alert.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String offline = app.getString(R.string.NetConnectionMSG);
		history.findViewById(R.id.img_callHistoryOut).performClick();
		assertEquals(offline, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Clearing the latest dialog makes sure the next check sees a dialog raised by the delete,
		// not the one left by the Out tap.
		ShadowAlertDialog.reset();
		longPress(rows);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the confirmation posted, so any offline alert exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(offline, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The entry is still there: nothing was deleted while offline.
		assertEquals(1, rows.getAdapter().getCount());

		for (int screen : new int[] { R.id.rl_bidoNearBy, R.id.rl_bidoCallHistory }) {
			ShadowAlertDialog.reset();
			// Two seconds pass before each tile click so the click guard does not drop it.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
			landing.findViewById(screen).performClick();
			assertEquals(offline, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			// Neither tile opens a screen while offline.
			assertNull(shadowOf(landing).getNextStartedActivity());
		}
	}
}
