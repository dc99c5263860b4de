// Stand-in for Google Cloud Messaging (Play services GCM, not served by any registry): registration is made locally, no push service.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static GoogleCloudMessaging instance = null;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null)
			instance = new GoogleCloudMessaging();
		return instance;
	}

	/**
	 * The push service can't be reached, so the registration id is made locally from the sender id.
	 */
	public String register(String... senderIds) throws IOException {
		return senderIds[0] + ":" + UUID.randomUUID().toString();
	}

	public void unregister() throws IOException {
	}

	/**
	 * A c2dm RECEIVE intent carrying extras is a downstream message; anything else has no type.
	 */
	public String getMessageType(Intent intent) {
		if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()) && intent.getExtras() != null)
			return MESSAGE_TYPE_MESSAGE;
		return null;
	}
}
