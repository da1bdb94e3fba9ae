/*
 * Shows the splash image and routes the user to MainActivity after a 2000 ms delay, doing some
 * setup first. On the first launch after install it logs an analytics event once. When online, it
 * starts a forex-rate download that is saved to the local DbHelper. If no country code is stored
 * yet, it also fetches the store id and country code in the background and saves them before the
 * delay begins. Offline, it only waits and then opens MainActivity.
 */
package com.evrorex.format;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvarex.evrorex.amazon.DynamoDB;
import com.talvarex.evrorex.apis.ApiServices;
import com.talvarex.evrorex.apis.EvrorexService;
import com.flurry.android.FlurryAgent;
import com.garvalix.db.DbHelper;
import com.garvalix.model.Forex;
import com.garvalix.model.StoreID;
import com.garvalix.model.UserDetails;
import com.garvalix.utils.AsyncTask;
import com.garvalix.utils.FlurryKey;
import com.garvalix.utils.FlurryLogEvent;
import com.garvalix.utils.MLog;
import com.garvalix.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends Activity {

	private Utility.SharedPreferenceUtility mSharedPref;
	private String mScreenType;
	private LinearLayout mLinearImageView;
	private ImageView mImgSplash;
	private DbHelper db;
	private DynamoDB ddb;
	
	/**
	 * Holds copies of the rates from a successful response. It is never cleared, so the list only
	 * holds what this activity instance fetched.
	 */
	private ArrayList<Forex> forexPrice = new ArrayList<Forex>();

	private String FLURRY_API_KEY = FlurryKey.getFlurryKey();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		
		init();
	}

	/**
	 * The database is opened first because getUserDetails, getForex and the background store
	 * lookup all read or write through db.
	 */
	private void init() {
		db = new DbHelper(this);
		db.open();

		mImgSplash = (ImageView) findViewById(R.id.mImgSplash);

		mSharedPref = Utility.SharedPreferenceUtility.getInstance(this);
		// The flag is set to false before the event is logged, so later launches skip this block.
		// The analytics session is opened only around this one event.
		if (mSharedPref.getBoolean("install_first_time")) {
			mSharedPref.setBoolean("install_first_time", false);
			FlurryAgent.onStartSession(this, FLURRY_API_KEY);
			new FlurryLogEvent(this).flurryInstallation();
			FlurryAgent.onEndSession(this);
		}
		mScreenType = getString(R.string.screen_type);

		// The screen_type resource "1" selects a fixed 400 x 160 pixel splash image; other values
		// keep the layout's own size.
		if (mScreenType.equals("1")) {
			mImgSplash.getLayoutParams().height = 160;
			mImgSplash.getLayoutParams().width = 400;
		}

		// Every branch ends the same way: MainActivity is started after 2000 ms and the splash is
		// finished, so Back does not return to it.
		if (Utility.isOnline(this)) {
			UserDetails userDetails = db.getUserDetails();
			// The rate download reports through a callback and does not hold up navigation, which
			// can start before the rates are stored.
			getForex();
			// A null code and an empty code both take the lookup branch below.
			if(userDetails.getCountry_Code() != null  && !userDetails.getCountry_Code().equals("")) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						startActivity(new Intent(SplashActivity.this, MainActivity.class));
						finish();
					}
				}, 2000);
			}
			else {
				// No stored country yet: look up the store id first, then open the main screen
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						ApiServices ap = EvrorexService.getNormalServices(SplashActivity.this);
						ContentValues initialValues=new ContentValues();

						try {
							// This is a blocking service call; it runs here in doInBackground, off
							// the UI thread.
							List<StoreID> storeId = ap.getStoreId();
							// A null or empty list stores nothing and still opens the main screen;
							// the default values are written only when an exception is thrown.
							if(storeId != null && storeId.size() > 0) {
								initialValues.put("store_id", storeId.get(0).getStore_id());
								initialValues.put("country_code", storeId.get(0).getCountry_code());
								MLog.v("Splash", "@@@ store id = "+storeId.get(0).getStore_id()+", country code = "+storeId.get(0).getCountry_code());
								db.insert_UserDetails(initialValues);
							}
						}catch(Exception e) {
							e.printStackTrace();
							// On any failure the user is stored with store id "1" and country
							// "US", so the next launch takes the direct branch above.
							initialValues.put("store_id", "1");
							initialValues.put("country_code", "US");
							db.insert_UserDetails(initialValues);
						}
						return null;
					}
					// Navigation starts only after the lookup has finished, so the user waits for
					// the call plus 2000 ms.
					protected void onPostExecute(Void result) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								startActivity(new Intent(SplashActivity.this, MainActivity.class));
								finish();
							}
						}, 2000);
					}
				}.execute();
			}
		} else {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					startActivity(new Intent(SplashActivity.this, MainActivity.class));
					finish();
				}
			}, 2000);
		}
	}
	
	/**
	 * The online check is repeated here. On success each returned item is copied into a new Forex
	 * object, and the whole batch is inserted with one timestamp. Failure is only printed, which
	 * leaves the stored rates unchanged.
	 */
	private void getForex() {
		if (Utility.isOnline(this)) {
			db.getForex("");
			ApiServices ap = EvrorexService.getNormalServices(this);
			ap.getForexRates(new Callback<List<Forex>>() {

				@Override
				public void failure(RetrofitError e) {
					e.printStackTrace();
				}

				@Override
				public void success(List<Forex> forexList, Response httpResponse) {

					for(int i=0;i<forexList.size();i++) {
						Forex forex = new Forex();
						// Only country code, currency code, rate and dcr are copied; any other
						// fields in the response are dropped.
						forex.setCountryCode(forexList.get(i).getCountryCode());
						forex.setCurrencyCode(forexList.get(i).getCurrencyCode());
						forex.setRate(forexList.get(i).getRate());
						forex.setDcr(forexList.get(i).getDcr());
						forexPrice.add(forex);
					}
					long time = Utility.getCurrentMilliSeconds();
					db.insert_Forex(forexPrice, time);
					MLog.v("forexPrice", "$$$$$"+forexPrice.size());
				}
			});
		}
	}

	/**
	 * Returns true once at least one day (86,400,000 ms) has passed. For example, new 90,000,000
	 * and last 0 give a diff of at least a day, so true; a diff of 3,600,000 gives false. A
	 * negative diff also gives false.
	 */
	protected boolean check_last_updated_time(long new_time, long last_updated_time) {

		long diff = new_time - last_updated_time;

		if (diff >= DateUtils.DAY_IN_MILLIS)
			return true;

		return false;
	}
}
