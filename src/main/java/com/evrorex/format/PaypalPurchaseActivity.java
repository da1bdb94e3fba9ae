/*
 * Shows the magazine name and price from the intent extras; the pay button passes the amount,
 * currency and name to PayPalStandIn.pay. A non-null confirmation is saved to shared preferences
 * under MainActivity.PAYPAL_PURCHASE_RESPONSE, and the activity returns the numeric code from the
 * "setResult" extra together with the edition id. A null confirmation shows a failure message and
 * finishes. Cancel finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.evrorex.format;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalix.utils.Utility;
import com.garvalix.view.CustomFillToast;
import com.paypal.stub.PayPalStandIn;

/**
 * Shows the order ("magname", "editionPrice" as "USD x" or "EUR x") and pays it through PayPal.
 * A paid answer is stored under PAYPAL_PURCHASE_RESPONSE and the activity returns the result
 * code it was given in "setResult" (140 with "editionId" for an issue, 130 for a subscription);
 * otherwise it finishes with no purchase.
 */
public class PaypalPurchaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		mainLayout.setPadding(padding, padding, padding, padding);

		TextView title = new TextView(this);
		title.setText(R.string.paypal_order);
		title.setTextSize(20);
		TextView order = new TextView(this);
		order.setText(getIntent().getStringExtra("magname") + "\n" + getIntent().getStringExtra("editionPrice"));
		order.setTextSize(18);

		Button payButton = new Button(this);
		payButton.setText(R.string.pay_with_paypal);
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
		Button cancelButton = new Button(this);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mainLayout.addView(title);
		mainLayout.addView(order);
		mainLayout.addView(payButton);
		mainLayout.addView(cancelButton);
		setContentView(mainLayout);
	}

	private void pay() {
		// The price is split on spaces: the last part is the amount and the first is the currency,
		// so "EUR 4.99" gives "4.99" and "EUR". A price with no space passes the same string as
		// both.
		String[] price = getIntent().getStringExtra("editionPrice").split(" ");
		String confirmation = PayPalStandIn.pay(price[price.length - 1], price[0], getIntent().getStringExtra("magname"));

		// A null confirmation finishes without setResult, so the caller receives RESULT_CANCELED.
		if (confirmation == null) {
			new CustomFillToast(this, getResources().getColor(R.color.toast_internet), R.drawable.caution, CustomFillToast.DURATION_4000)
					.show(getString(R.string.purchase_failed));
			finish();
			return;
		}

		// Stored before the result is set, so the caller can read it while handling the result.
		Utility.SharedPreferenceUtility.getInstance(this).putString(MainActivity.PAYPAL_PURCHASE_RESPONSE, confirmation);
		Intent data = new Intent();
		// The edition id arrives as "edition_id" and is returned as "editionId".
		data.putExtra("editionId", getIntent().getStringExtra("edition_id"));
		// The "setResult" extra must be a number string; for example, "140" returns result code
		// 140.
		setResult(Integer.parseInt(getIntent().getStringExtra("setResult")), data);
		finish();
	}
}
