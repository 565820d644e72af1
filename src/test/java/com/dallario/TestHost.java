package com.dallario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;


import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The host's part in tests: the stub server, the server setting, the main looper and pushes. */
public final class TestHost {

	private TestHost() {
	}

	public static StubServer server() throws Exception {
		System.setProperty("dallario.server", "http://127.0.0.1:" + StubServer.DEFAULT_HTTP_PORT);
		return StubServer.startDefault();
	}

	/** Runs the main looper until the condition holds (AsyncTasks and sockets work on other threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Boolean ok;
			try {
				ok = condition.call();
			} catch (RuntimeException e) {
				ok = false;
			}
			if (Boolean.TRUE.equals(ok)) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(30);
		}
	}

	/** Starts the activity of the next intent the app started from this activity. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(from.getApplication()).getNextStartedActivity();
		}
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next);
		}
		return Robolectric.buildActivity(expected, next).setup().get();
	}
}
