/*
 * Stand-in for Google Play services' GCM client (com.google.android.gms.gcm), not served for this
 * build: no network. register() hands out a fresh random device token; pushes are delivered by the
 * host as com.google.android.c2dm.intent.RECEIVE broadcasts (extra "message"), which
 * getMessageType() classes as MESSAGE_TYPE_MESSAGE (or as the intent's "message_type" extra).
 */
package com.google.android.gms.gcm;

import java.io.IOException;
import java.util.UUID;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static GoogleCloudMessaging instance;

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	/**
	 * The sender ids are ignored and no IOException is thrown; the real call registers with GCM
	 * and throws when that fails.
	 */
	public String register(String... senderIds) throws IOException {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public String getMessageType(Intent intent) {
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
