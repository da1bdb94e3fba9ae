// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (not served).
// Registration makes a token locally from the sender ids and the device; a GCM receive intent is
// classified by its "message_type" extra as the real class does.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/** MESSAGE_TYPE_MESSAGE for a receive intent without a type, its type otherwise, else null. */
	public String getMessageType(Intent intent) {
		if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}

	/** A token that stays the same for the same senders on the same device and app. */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		// The token is made locally, never by the GCM servers as the real register does, so no
		// server can send to it.
		String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		String senders = TextUtils.join(",", senderIds);
		String seed = senders + "|" + androidId + "|" + mContext.getPackageName();
		return senders + ":" + UUID.nameUUIDFromBytes(seed.getBytes("UTF-8"));
	}
}
