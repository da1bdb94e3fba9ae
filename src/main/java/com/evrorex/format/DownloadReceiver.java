package com.evrorex.format;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvalix.utils.MLog;

/**
 * Base of the receivers of the DownloadService broadcasts (action "com.talvarex.evrorex").
 * Subclasses call super.onReceive and then handle the intent themselves.
 */
public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// This only logs the broadcast; type -1 means the intent carried no type.
		MLog.v("DownloadReceiver", "type " + intent.getIntExtra("type", -1) + " " + intent.getStringExtra("zero_pdf_position"));
	}
}
