package com.garvalix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The current issue's USD price and its country prices (element of SubscriptionPrice.getCurIssPrice).
 */
public class CurIssPrice {

	/**
	 * Filled by Gson; these are read only through the getters.
	 */
	private String standardPrice;
	/**
	 * Starts empty, so a missing key gives an empty list rather than null.
	 */
	private List<DifferentialPrice> issDiffPrice = new ArrayList<DifferentialPrice>();

	public String getStandardPrice() {
		return standardPrice;
	}

	public List<DifferentialPrice> getIssDiffPrice() {
		return issDiffPrice;
	}
}
