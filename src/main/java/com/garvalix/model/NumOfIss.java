package com.garvalix.model;

/**
 * Number of issues each subscription plan gives (element of SubscriptionPrice.getNumOfIss).
 */
public class NumOfIss {

	/**
	 * Counts are strings that callers must parse; a field never set stays null.
	 */
	private String one_year;
	private String six_month;
	private String three_month;
	private String one_month;

	public String getOne_year() {
		return one_year;
	}

	public String getSix_month() {
		return six_month;
	}

	public String getThree_month() {
		return three_month;
	}

	public String getOne_month() {
		return one_month;
	}
}
