/*
 * Read-only: five strings with getters and no setters, so a new instance keeps them null. The
 * prices are text, so arithmetic or comparison with the USD prices needs parsing first.
 */
package com.garvalix.model;

/**
 * Subscription prices in one country's currency (element of SubscriptionPrice.getDiffPrice).
 */
public class SubDiffPrice {

	private String currencycode;
	private String oneyearsub;
	private String sixmonthsub;
	private String threemonthsub;
	private String onemonthsub;

	public String getCurrencycode() {
		return currencycode;
	}

	public String getOneyearsub() {
		return oneyearsub;
	}

	public String getSixmonthsub() {
		return sixmonthsub;
	}

	public String getThreemonthsub() {
		return threemonthsub;
	}

	public String getOnemonthsub() {
		return onemonthsub;
	}
}
