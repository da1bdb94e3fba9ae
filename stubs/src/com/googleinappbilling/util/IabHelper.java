// Stand-in for the in-app billing sample's IabHelper (com.googleinappbilling.util, not served; the
// Play billing service is not available). Setup succeeds; a purchase flow opens BillingActivity (for
// Play's purchase screen), which answers unpaid (RESULT_CANCELED) unless a test's own call to
// setPaidForTest(true) made it paid (RESULT_OK with INAPP_PURCHASE_DATA); handleActivityResult
// hands that answer to the listener.
package com.googleinappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	private static final String TAG = "IabHelper";

	static boolean sPaidForTest = false;

	private boolean mSetupDone = false;
	private int mRequestCode = -1;
	private String mSku;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The key is ignored; the sample's IabHelper checks purchase signatures with it.
	 */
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
		mRequestCode = requestCode;
		mSku = sku;
		mPurchaseListener = listener;
		act.startActivityForResult(new Intent(act, BillingActivity.class).putExtra("sku", sku)
				.putExtra("payload", extraData), requestCode);
	}

	/** The answer of the purchase screen started by launchPurchaseFlow: true when it is one. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (!mSetupDone || requestCode != mRequestCode) {
			return false;
		}
		mRequestCode = -1;
		IabResult result = resultCode == Activity.RESULT_OK
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
				: new IabResult(IABHELPER_USER_CANCELLED, "Purchase not paid.");
		Log.i(TAG, "purchase of " + mSku + ": " + result);
		if (mPurchaseListener != null) {
			mPurchaseListener.onIabPurchaseFinished(result, result.isSuccess() ? new Purchase(mSku) : null);
		}
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		Log.i(TAG, "consumed " + purchase.getSku());
		// The listener is called at once, not after a background consume as in the sample.
		if (listener != null) {
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume"));
		}
	}

	public void dispose() {
		mSetupDone = false;
	}
}
