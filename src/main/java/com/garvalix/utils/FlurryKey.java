package com.garvalix.utils;

/**
 * The Flurry API key, kept out of the source: a placeholder to be replaced in a real build.
 */
public class FlurryKey {

	public static String getFlurryKey() {
		// Returns the same string on every call; nothing is cached or read at run time.
		return "YOUR_FLURRY_API_KEY";
	}
}
