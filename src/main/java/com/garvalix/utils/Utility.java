package com.garvalix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

public class Utility {

	/**
	 * True when the ConnectivityManager reports a connected network.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so the null check must come
		// first.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The display size in pixels (x = width, y = height).
	 */
	public static Point getScreenSize(Context context) {
		// getSize writes into the given Point rather than returning one.
		Point size = new Point();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getSize(size);
		return size;
	}

	public static long getCurrentMilliSeconds() {
		return System.currentTimeMillis();
	}

	/**
	 * One preferences file for the app's settings. A boolean never set reads true (the first
	 * install flag relies on it), a string never set reads "".
	 */
	public static class SharedPreferenceUtility {

		private static final String PREF_FILE = "evrorex_preferences";
		private static SharedPreferenceUtility mInstance;
		private SharedPreferences mPreferences;

		private SharedPreferenceUtility(Context context) {
			// Uses the application context, so the singleton never keeps an Activity alive.
			mPreferences = context.getApplicationContext().getSharedPreferences(PREF_FILE,
					Context.MODE_PRIVATE);
		}

		public static synchronized SharedPreferenceUtility getInstance(Context context) {
			// Only the first caller's context builds the instance; contexts passed later are
			// ignored.
			if (mInstance == null) {
				mInstance = new SharedPreferenceUtility(context);
			}
			return mInstance;
		}

		public boolean getBoolean(String key) {
			return mPreferences.getBoolean(key, true);
		}

		public void setBoolean(String key, boolean value) {
			// commit writes synchronously and blocks the calling thread until the write is done.
			mPreferences.edit().putBoolean(key, value).commit();
		}

		public String getString(String key) {
			return mPreferences.getString(key, "");
		}

		public void putString(String key, String value) {
			mPreferences.edit().putString(key, value).commit();
		}
	}
}
