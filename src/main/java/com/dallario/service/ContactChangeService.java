/*
 * Keeps the server's copy of the user's contacts current while the service lives. onCreate
 * registers an observer on the contacts table and its descendants. Each change re-reads the whole
 * phone book through ContactParser, converts it to JSON, and, when online, starts
 * UpdateContactDirectory with it. onDestroy unregisters the observer.
 */
package com.dallario.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;

import com.dallario.async.UpdateContactDirectory;
import com.dallario.bean.UserContactBean;
import com.dallario.parser.ContactParser;
import com.dallario.settings.ConnectionDetector;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Watches the phone contacts and uploads the contact directory to the
 * server again whenever it changes.
 */
public class ContactChangeService extends Service {
	private static final String TAG = "ContactChangeService";

	private ContentObserver contactObserver;

	@Override
	public void onCreate() {
		super.onCreate();
		// The Handler belongs to the main looper because onCreate runs there, so onChange and the
		// contact read run on the main thread.
		contactObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				Log.v(TAG, "Contacts changed");
				updateUserDirectoryList();
			}
		};
		// Passing true also reports changes under sub-URIs of the contacts URI.
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
	}

	@Override
	public void onDestroy() {
		// Without this the resolver would keep calling a destroyed service.
		getContentResolver().unregisterContentObserver(contactObserver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Reads the phone contacts and uploads them, as ConfirmationActivity does.
	 */
	private void updateUserDirectoryList() {
		ConnectionDetector conn = new ConnectionDetector(getApplicationContext());
		// Connectivity is checked before reading, but the contacts are read either way.
		boolean isConnected = conn.isConnectingToInternet();
		ContactParser contactParser = ContactParser.getInstanceContactParser();
		ArrayList<UserContactBean> userContactList = contactParser.getUserContactList(this);
		// A null or empty list uploads nothing, so removing every contact sends no update.
		if (userContactList != null && userContactList.size() > 0) {
			Log.v(TAG, "Total Count : " + userContactList.size());
			Gson gson = new Gson();
			// Gson serializes the beans and JSONArray parses them again, because
			// UpdateContactDirectory takes a JSONArray.
			String gsonString = gson.toJson(userContactList);
			try {
				if (isConnected) {
					JSONArray jObjContactList = new JSONArray(gsonString);
					new UpdateContactDirectory(this).execute(jObjContactList);
				} else {
					Log.v(TAG, "Upload Contact Directory to Server failed because of no network connection.");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
