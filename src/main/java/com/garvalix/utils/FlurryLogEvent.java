/*
 * Every public method maps to one fixed event name and passes its arguments as alternating keys
 * and values to log, which builds a HashMap and sends it with FlurryAgent.logEvent. The four
 * payment methods differ only in event name and all go through logPayment, so their events carry
 * the same four keys. The class keeps no state.
 */
package com.garvalix.utils;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * One Flurry event per method, with the method's arguments as the event's parameters. Callers
 * open and close the Flurry session around each call.
 */
public class FlurryLogEvent {

	/**
	 * The context is not stored, so instances are interchangeable.
	 */
	public FlurryLogEvent(Context context) {
	}

	private void log(String event, String... keysAndValues) {
		Map<String, String> params = new HashMap<String, String>();
		// Arguments alternate key, value; the i + 1 < length test drops a trailing key with no
		// value, e.g. ("a", "1", "b") puts only a=1.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			// Prefixing "" turns a null value into the text "null" instead of storing null; a
			// repeated key keeps its last value.
			params.put(keysAndValues[i], "" + keysAndValues[i + 1]);
		}
		// With no pairs, as for Installation, the event is sent with an empty map.
		FlurryAgent.logEvent(event, params);
	}

	public void flurryInstallation() {
		log("Installation");
	}

	public void flurryCategoryTapped(String categoryId, String categoryName) {
		log("Live Category Tapped", "categoryId", categoryId, "categoryName", categoryName);
	}

	public void flurryLiveTapped() {
		log("Live Tapped");
	}

	public void flurrySingleIssuePurchase() {
		log("Single Issue Purchase");
	}

	public void flurrySubscription() {
		log("Subscription");
	}

	public void flurryPaymentSuccessfull(String editionPrice, String editionName,
			String magazineName, String priceInUSD) {
		logPayment("Payment Successful", editionPrice, editionName, magazineName, priceInUSD);
	}

	public void flurryPaymentBrainTree(String editionPrice, String editionName,
			String magazineName, String priceInUSD) {
		logPayment("Payment Brain Tree", editionPrice, editionName, magazineName, priceInUSD);
	}

	public void flurryPaymentPayPal(String editionPrice, String editionName,
			String magazineName, String priceInUSD) {
		logPayment("Payment PayPal", editionPrice, editionName, magazineName, priceInUSD);
	}

	public void flurryPaymentGoogleInapp(String editionPrice, String editionName,
			String magazineName, String priceInUSD) {
		logPayment("Payment Google InApp", editionPrice, editionName, magazineName, priceInUSD);
	}

	private void logPayment(String event, String editionPrice, String editionName,
			String magazineName, String priceInUSD) {
		log(event, "editionPrice", editionPrice, "editionName", editionName, "magazineName",
				magazineName, "priceInUSD", priceInUSD);
	}

	public void flurrySettingsClicked(String clicked) {
		log("Settings Clicked", "clicked", clicked);
	}

	public void flurrySubscriptionBtnTapped(String magId, String magName) {
		log("Subscription Button Tapped", "magId", magId, "magName", magName);
	}

	public void flurrySubscriptionBtnTappedFromBanner(String magId, String magName) {
		log("Subscription Button Tapped From Banner", "magId", magId, "magName", magName);
	}

	public void flurryBannerTapped(String type, String unitId) {
		log("Banner Tapped", "type", type, "unitId", unitId);
	}
}
