/*
 * Stores the application context in a static field when the process starts and hands it out to
 * code that has no context of its own. Before onCreate runs, getContext returns null.
 */
package com.dallario.main;

import android.app.Application;
import android.content.Context;

/**
 * Application class (android:name=".BIDOAPP"). It keeps the application context so that
 * services, receivers and helpers can reach it through getContext().
 */
public class BIDOAPP extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
