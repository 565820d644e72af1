/*
 * Checks where the app goes at launch, depending on whether the user is registered. MainActivity
 * is built under Robolectric, and each test asserts which screen it opens next through
 * TestHost.follow. The registration preference must be written before the activity is built,
 * because it is read during launch.
 */
package com.dallario.main;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.robolectric.RuntimeEnvironment;

import com.dallario.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() throws Exception {
		TestHost.server();
	}

	@Test
	public void newUserReachesRegistration() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A new user does not stay on the main screen: it finishes itself while it hands over to
		// registration.
		assertTrue(main.isFinishing());
		TestHost.follow(main, RegistrationActivity.class);
	}

	@Test
	public void registeredUserReachesLanding() {
		// This is written to the application context before MainActivity exists, so its launch
		// finds the user already registered.
		MainHelper.setUserRegisPrefValue(RuntimeEnvironment.getApplication(), true);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestHost.follow(main, BidoLandingActivity.class);
	}
}
