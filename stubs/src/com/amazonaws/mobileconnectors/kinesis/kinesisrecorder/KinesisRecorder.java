// Stand-in for the AWS Kinesis recorder (aws-android-sdk-kinesis, not served). Records are saved
// in a file of the given folder, one line per record ("stream<TAB>data"); submitAllRecords() has
// no Kinesis service to send to, so it moves them to the "submitted" file of the same folder.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class KinesisRecorder {
	private static final String TAG = "KinesisRecorder";

	private File mPending;
	private File mSubmitted;

	public KinesisRecorder(File directory) {
		directory.mkdirs();
		mPending = new File(directory, "records");
		mSubmitted = new File(directory, "submitted");
	}

	public synchronized void saveRecord(String data, String streamName) {
		try {
			// Newlines in the data become spaces here, unlike the real recorder, which keeps a
			// record's bytes unchanged.
			append(mPending, (streamName + "\t" + data.replace('\n', ' ') + "\n").getBytes("UTF-8"));
		} catch (IOException e) {
			Log.w(TAG, "cannot save record: " + e);
		}
	}

	public synchronized void submitAllRecords() {
		if (!mPending.exists()) {
			return;
		}
		try {
			RandomAccessFile file = new RandomAccessFile(mPending, "r");
			byte[] records = new byte[(int) file.length()];
			file.readFully(records);
			file.close();
			append(mSubmitted, records);
			mPending.delete();
			Log.i(TAG, "submitted " + new String(records, "UTF-8").trim());
		} catch (IOException e) {
			Log.w(TAG, "cannot submit records: " + e);
		}
	}

	private static void append(File file, byte[] bytes) throws IOException {
		OutputStream out = new FileOutputStream(file, true);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}
}
