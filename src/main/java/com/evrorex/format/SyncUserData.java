/*
 * Synchronises the user's purchased magazines, subscriptions and bookmarks between the local
 * DbHelper and the remote DynamoDB helper, keyed by the uuid read at construction. getDDB shows an
 * ongoing notification and then calls startTask, which launches three chains without waiting on
 * any of them. The bookmark chain runs in order: push local additions, push local deletions, then
 * replace local bookmarks with the remote copy. stopTask counts how many chains have ended; the
 * third cancels notifications and sets the "sync" preference, raised at start, back to "false". An
 * optional listener gets the running count as each chain ends.
 */
package com.evrorex.format;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.talvarex.evrorex.amazon.DynamoDB;
import com.garvalix.db.DbHelper;
import com.garvalix.model.Bookmarks;
import com.garvalix.model.PurchasedMagazine;
import com.garvalix.model.SubscribedMagazines;
import com.garvalix.utils.MLog;
import com.garvalix.utils.ThreadPerTaskExecutor;
import com.garvalix.utils.Utility;

import java.util.ArrayList;

public class SyncUserData {

	private Context mContext;
	private Utility.SharedPreferenceUtility sharePref;
	private DbHelper db;
	private DynamoDB ddb;
	private NotificationManager mNM;
	private int NOTIFICATION = R.string.service_running;
	/**
	 * count is never reset, so the cleanup at exactly maxCount happens at most once per instance.
	 * maxCount 3 matches the three chain ends that call stopTask: purchases, subscriptions and the
	 * bookmark pull.
	 */
	private int count = 0, maxCount = 3;
	/**
	 * Null ids are replaced with "" so that "" + uuid never becomes the text "null".
	 */
	private String uuid = "", uid = "";

	public SyncUserData(Context c) {
		this.mContext = c;
		db = new DbHelper(mContext);
		ddb = new DynamoDB(c);
		db.open();
		uuid = db.getUserDetails().getUuID();
		uid = db.getUserDetails().getUserID();

		if (uuid == null) {
			uuid = "";
		}
		if (uid == null) {
			uid = "";
		}
		sharePref = Utility.SharedPreferenceUtility.getInstance(mContext);
	}

	public void startTask() {

		// The flag goes back to "false" only in stopTask, and only when the notification manager
		// was set.
		sharePref.putString("sync","true");
		// Each task gets a new ThreadPerTaskExecutor instead of the default AsyncTask executor.
		new GetPurchasedMagazines().executeOnExecutor(new ThreadPerTaskExecutor());
		new GetSubscribedMagazines().executeOnExecutor(new ThreadPerTaskExecutor());
		new AddBookmarks().executeOnExecutor(new ThreadPerTaskExecutor());
	}

	@SuppressLint("NewApi")
	private void showNotification() {
		try {
			// Below Honeycomb no notification is shown and mNM stays null, so stopTask never
			// cancels anything or resets the "sync" flag.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				return;
			}

			mNM = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder = new Notification.Builder(mContext);
			if (builder == null) {
				return;
			}
			builder.setContentTitle(mContext.getText(R.string.service_label));
			builder.setSmallIcon(R.drawable.icon128);
			builder.setAutoCancel(true);
			// Ongoing means the user cannot swipe it away; it is removed by cancelAll in stopTask.
			builder.setOngoing(true);
			Notification notification = builder.getNotification();
			mNM.notify(NOTIFICATION, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The background step is empty. Calling showNotification in onPostExecute, before startTask,
	 * ensures mNM is set before any chain can reach stopTask.
	 */
	public void getDDB() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				showNotification();
				startTask();
				
			}
			
		}.execute();
	}

	private class GetPurchasedMagazines extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			try {
				ArrayList<PurchasedMagazine> purchasedMagazinesList = ddb.getPurchasedMagazines("" + uuid, "0");
				MLog.v("purchasedMagazinesList", "%%%%%" + purchasedMagazinesList.size());
				db.insert_Purchase_Magazines(purchasedMagazinesList);
				ContentValues initialValues = new ContentValues();
				// The timestamp is in whole seconds (123,456,789 ms becomes "123456"). It is
				// written only after the insert succeeds, because an exception skips it.
				initialValues.put("pur_lst_ad_dt", "" + (System.currentTimeMillis() / 1000));
				db.insert_UserDetails(initialValues);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			stopTask();

			if (completeListener != null) {
				// Both the purchase task and the subscription task report through
				// onMagPurchaseCompleted, so the listener can tell them apart only by the running
				// count.
				completeListener.onMagPurchaseCompleted(count);
			}

		}

	}

	private class GetSubscribedMagazines extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				ArrayList<SubscribedMagazines> subscribedMagazinesList = ddb.getSubscribedMagazines(("" + uuid), "0");
				MLog.v("subscribedMagazinesList", "%%%%%" + subscribedMagazinesList.size());
				db.insert_Subscribed_Magazines(subscribedMagazinesList);
				ContentValues initialValues = new ContentValues();
				initialValues.put("sub_lst_ad_dt", "" + (System.currentTimeMillis() / 1000));
				db.insert_UserDetails(initialValues);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			stopTask();

			if (completeListener != null) {
				completeListener.onMagPurchaseCompleted(count);
			}

		}
	}

	private class AddBookmarks extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// Local rows fetched with "1" are pushed one by one. The remote bookmark version is
			// stamped only if at least one row was pushed.
			ArrayList<Bookmarks> addbookmark = db.getBookmarkSub("" + uuid, "1");

			if (addbookmark.size() > 0) {
				for (int i = 0; i < addbookmark.size(); i++) {
					ddb.insertBookmarks("" + uuid, addbookmark.get(i));
				}

				String currentUpdateTime = "" + (System.currentTimeMillis() / 1000);
				ddb.insertBookmarkVersion("" + uuid, currentUpdateTime);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This chain does not call stopTask here; it is counted once, when GetBookmarks ends.
			new DeleteBookmarks().executeOnExecutor(new ThreadPerTaskExecutor());
		}
	}

	private class DeleteBookmarks extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// Rows fetched with "2" are removed remotely by id, then the version is stamped, as
			// with the additions.
			ArrayList<Bookmarks> deleteBookmark = db.getBookmarkSub("" + uuid, "2");

			if (deleteBookmark.size() > 0) {
				for (int i = 0; i < deleteBookmark.size(); i++) {
					ddb.deleteBookmarks(("" + uuid), deleteBookmark.get(i).getId());
				}

				String currentUpdateTime = "" + (System.currentTimeMillis() / 1000);
				ddb.insertBookmarkVersion("" + uuid, currentUpdateTime);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			new GetBookmarks().executeOnExecutor(new ThreadPerTaskExecutor());
		}
	}

	private class GetBookmarks extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {

				ArrayList<Bookmarks> bookmarksList = ddb.getBookmarks("" + uuid);
				MLog.v("bookmarksList", "%%%%%" + bookmarksList.size());
				// Both local bookmark tables are wiped before the remote list is inserted. This is
				// why additions and deletions are pushed first: pending local changes would
				// otherwise be lost. If getBookmarks throws, nothing has been deleted yet.
				db.delete_BookmarkSubTable();
				db.delete_BookmarkTable();
				db.insert_Bookmarks(bookmarksList);
				ContentValues initialValues = new ContentValues();
				// The stored value is the remote version string, not a local clock reading.
				initialValues.put("bookmark_lst_ad_dt", ddb.getBookmarkVersion("" + uuid));
				db.insert_UserDetails(initialValues);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			stopTask();

			if (completeListener != null) {
				completeListener.onMagBookmarkCompleted(count);
			}

		}
	}
	
	/**
	 * Runs from each chain's onPostExecute on the UI thread, so the increments happen one at a
	 * time.
	 */
	public void stopTask(){
		count++;
		if(count == maxCount && mNM != null){
			mNM.cancelAll();
			sharePref.putString("sync","false");

		}
			
	}

	/**
	 * Optional; set through onCompleteListener(listener). When it is null, completion is only
	 * counted.
	 */
	private onCompleteListener completeListener;

	public interface onCompleteListener {
		void onMagPurchaseCompleted(int position);

		void onMagBookmarkCompleted(int position);
	}

	public void onCompleteListener(onCompleteListener listener) {
		this.completeListener = listener;
	}
	

}
