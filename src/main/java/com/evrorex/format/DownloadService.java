package com.evrorex.format;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garvalix.db.DbHelper;
import com.garvalix.model.DownloadingList;
import com.talvarex.evrorex.amazon.S3Custom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

/**
 * Downloads issue files one at a time; the others wait in a queue. Type 6 queues a download,
 * type 4 cancels one. Every step is broadcast on "com.talvarex.evrorex" with the edition's
 * "zero_pdf_position": 6 queued, 0 progress ("process_progress" percent), 1 complete, 4 cancelled
 * or failed (with the percent reached). DownloadProgressTable holds the queued and running
 * downloads, the percentage is kept in the database as it grows.
 */
public class DownloadService extends Service {

	private static final String ACTION_BROADCAST = "com.talvarex.evrorex";

	private final LinkedList<DownloadItem> mQueue = new LinkedList<DownloadItem>();
	private DownloadItem mCurrent;
	private DbHelper db;

	private static class DownloadItem {
		String url, zeroPdfPosition, editionId, magazineId, formatType, fileRoot, bucketName;
		int percent = 0;
		// Set once, under the queue lock, when the download ends: finished, failed or cancelled.
		volatile boolean ended = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		db = new DbHelper(this);
		db.open();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			int type = intent.getIntExtra("type", -1);
			if (type == 6) {
				addDownload(intent);
			} else if (type == 4) {
				cancelDownload(intent.getStringExtra("url"));
			}
		}
		startNext();
		return START_NOT_STICKY;
	}

	private void addDownload(Intent intent) {
		DownloadItem item = new DownloadItem();
		item.url = intent.getStringExtra("url");
		item.zeroPdfPosition = intent.getStringExtra("zero_pdf_position");
		String[] parts = item.zeroPdfPosition.split(",");
		item.editionId = parts[0];
		item.magazineId = parts[1];
		item.formatType = parts.length > 3 ? parts[3] : "";
		item.fileRoot = intent.getStringExtra("fileRoot");
		item.bucketName = intent.getStringExtra("bucket_name") == null ? "" : intent.getStringExtra("bucket_name");

		synchronized (mQueue) {
			if (findItem(item.editionId, null) != null)
				return;
			mQueue.add(item);
		}
		db.insertDownloading(item.editionId, "1", item.magazineId, item.url, item.formatType);
		broadcast(item, 6, null);
	}

	private void cancelDownload(String url) {
		DownloadItem item;
		synchronized (mQueue) {
			item = findItem(null, url);
			if (item != null) {
				item.ended = true;
				mQueue.remove(item);
			}
		}
		if (item == null) {
			// A row left by an earlier run of the service: nothing runs, only the row goes.
			for (DownloadingList row : db.getDownloadingList()) {
				if (row.getUrl().equals(url)) {
					item = new DownloadItem();
					item.editionId = row.getEditionId();
					item.zeroPdfPosition = row.getEditionId() + "," + row.getMagazineId() + ",1," + row.getFormatType();
				}
			}
			if (item == null)
				return;
		}
		db.removeDownloading(item.editionId);
		broadcast(item, 4, item.percent + "");
	}

	/**
	 * The running or queued download of the edition (or of the url) that has not ended.
	 */
	private DownloadItem findItem(String editionId, String url) {
		if (mCurrent != null && !mCurrent.ended && (mCurrent.editionId.equals(editionId) || mCurrent.url.equals(url)))
			return mCurrent;
		for (DownloadItem item : mQueue) {
			if (item.editionId.equals(editionId) || item.url.equals(url))
				return item;
		}
		return null;
	}

	private void startNext() {
		final DownloadItem item;
		synchronized (mQueue) {
			if (mCurrent != null)
				return;
			if (mQueue.isEmpty()) {
				stopSelf();
				return;
			}
			item = mQueue.removeFirst();
			mCurrent = item;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(item);
				synchronized (mQueue) {
					mCurrent = null;
				}
				startNext();
			}
		}).start();
	}

	private void download(DownloadItem item) {
		InputStream input = null;
		OutputStream output = null;
		S3Custom s3 = null;
		HttpURLConnection connection = null;
		try {
			long total;
			if (item.bucketName.equals("")) {
				connection = (HttpURLConnection) new URL(item.url).openConnection();
				input = connection.getInputStream();
				total = connection.getContentLength();
			} else {
				S3Custom client = new S3Custom(this);
				input = client.getDataForObject(item.bucketName, item.url);
				s3 = client;
				total = s3.getContentLength();
			}
			File folder = new File(item.fileRoot);
			folder.mkdirs();
			output = new FileOutputStream(new File(folder, item.editionId + ".pdf"));

			byte[] buffer = new byte[8192];
			long done = 0;
			int read;
			while (!item.ended && (read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
				done += read;
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				if (percent > item.percent && percent < 100) {
					item.percent = percent;
					db.updateIsuuePercentage(item.magazineId, item.editionId, "1", percent + "", "0");
					if (!item.ended)
						broadcast(item, 0, percent + "");
				}
			}
			output.close();
			if (endItem(item)) {
				item.percent = 100;
				db.removeDownloading(item.editionId);
				db.updateIsuuePercentage(item.magazineId, item.editionId, "1", "100", "0");
				broadcast(item, 1, "100");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (endItem(item)) {
				db.removeDownloading(item.editionId);
				broadcast(item, 4, item.percent + "");
			}
		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (s3 != null)
				s3.close();
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Marks the download ended; false when a cancel already did.
	 */
	private boolean endItem(DownloadItem item) {
		synchronized (mQueue) {
			if (item.ended)
				return false;
			item.ended = true;
			return true;
		}
	}

	private void broadcast(DownloadItem item, int type, String progress) {
		Intent intent = new Intent(ACTION_BROADCAST);
		intent.putExtra("type", type);
		intent.putExtra("zero_pdf_position", item.zeroPdfPosition);
		if (progress != null)
			intent.putExtra("process_progress", progress);
		sendBroadcast(intent);
	}
}
