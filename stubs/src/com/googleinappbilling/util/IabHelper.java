// Stand-in for the in-app billing sample's IabHelper (com.googleinappbilling.util, not served; the
// Play billing service is not available). Setup succeeds; a purchase flow answers unpaid (a failed
// result) unless a test's own call to setPaidForTest(true) made it paid.
package com.googleinappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	private static final String TAG = "IabHelper";

	private static boolean sPaidForTest = false;

	private boolean mSetupDone = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** Only tests call this: makes the following purchase flows paid (true) or unpaid (false). */
	public static void setPaidForTest(boolean paid) {
		sPaidForTest = paid;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		mSetupDone = true;
		if (listener != null) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
		}
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		IabResult result;
		Purchase purchase = null;
		if (mSetupDone && sPaidForTest) {
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			purchase = new Purchase(sku);
		} else {
			result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase not paid.");
		}
		Log.i(TAG, "purchase of " + sku + ": " + result);
		if (listener != null) {
			listener.onIabPurchaseFinished(result, purchase);
		}
	}

	/** No billing screen is ever started, so no result belongs to this helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		Log.i(TAG, "consumed " + purchase.getSku());
		if (listener != null) {
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume"));
		}
	}

	public void dispose() {
		mSetupDone = false;
	}
}
