// Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent), which is not served
// in a version that still has onStartSession(Context, String). Logs sessions and events through
// android.util.Log and keeps the logged events for tests.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static final List<String> sEvents = new ArrayList<String>();

	/**
	 * The API key is ignored and nothing is sent to Flurry, unlike the real agent.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "start session " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "end session " + context.getClass().getSimpleName());
	}

	/** Records the event as "eventId {param=value, ...}". */
	public static void logEvent(String eventId, Map<String, String> parameters) {
		String event = eventId + " " + parameters;
		synchronized (sEvents) {
			sEvents.add(event);
		}
		Log.i(TAG, event);
	}

	/** The events logged so far, oldest first (for tests). */
	public static List<String> getLoggedEvents() {
		synchronized (sEvents) {
			return new ArrayList<String>(sEvents);
		}
	}
}
