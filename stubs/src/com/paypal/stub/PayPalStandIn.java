// Stand-in for the PayPal Android SDK payment (com.paypal.android.sdk.payments, not served). Answers
// unpaid unless a test's own call to setPaidForTest(true) made payments paid.
package com.paypal.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public final class PayPalStandIn {
	private static boolean sPaidForTest = false;

	/** Only tests call this. */
	public static void setPaidForTest(boolean paid) {
		sPaidForTest = paid;
	}

	/**
	 * Pays amount (e.g. "4.99") in currency for the item: the confirmation JSON (state "approved",
	 * a new payment id, amount, currency, item), or null when unpaid.
	 */
	public static String pay(String amount, String currency, String item) {
		if (!sPaidForTest) {
			return null;
		}
		try {
			return new JSONObject().put("state", "approved").put("id", "PAY-" + UUID.randomUUID())
					.put("amount", amount).put("currency_code", currency).put("short_description", item).toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
