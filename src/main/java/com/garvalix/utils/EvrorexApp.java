package com.garvalix.utils;

import java.io.File;

import android.app.Application;

/**
 * The application: keeps the folder that downloaded issues are stored under.
 */
public class EvrorexApp extends Application {

	/**
	 * Empty until onCreate runs.
	 */
	public static String ROOT_DIRECTORY = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// Null when shared storage is unavailable; the internal files folder is used then.
		File dir = getExternalFilesDir(null);
		ROOT_DIRECTORY = (dir != null ? dir : getFilesDir()).getAbsolutePath();
	}
}
