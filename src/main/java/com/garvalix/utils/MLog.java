/*
 * Forwards to Log.v or Log.i; the "" prefix logs a null message as "null".
 */
package com.garvalix.utils;

import android.util.Log;

/**
 * Logs through android.util.Log.
 */
public class MLog {

	public static void v(String tag, String msg) {
		Log.v(tag, "" + msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, "" + msg);
	}
}
