// Stand-in for Google Play's in-app purchase screen (started by the IabHelper stand-in): answers
// unpaid (RESULT_CANCELED) unless a test's own call to IabHelper.setPaidForTest(true) made it paid,
// then RESULT_OK with the purchase JSON under INAPP_PURCHASE_DATA, as Play does.
package com.googleinappbilling.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class BillingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!IabHelper.sPaidForTest) {
			setResult(RESULT_CANCELED);
		} else {
			try {
				String data = new JSONObject().put("productId", getIntent().getStringExtra("sku"))
						.put("purchaseToken", UUID.randomUUID().toString()).put("purchaseState", 0)
						.put("developerPayload", getIntent().getStringExtra("payload")).toString();
				// Play also returns INAPP_DATA_SIGNATURE; this stub sends no signature.
				setResult(RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", data));
			} catch (JSONException e) {
				setResult(RESULT_CANCELED);
			}
		}
		finish();
	}
}
