/*
 * The API part is read-only: eight strings pair each of the four plans' USD price with its
 * identifier, and three lists hold the country prices, issue counts and current issue price. The
 * per-plan part is written and read only through its setters and getters, so an object used for
 * one plan keeps its API fields null and its lists empty.
 */
package com.garvalix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Both the API's subscription price answer (USD prices and identifiers of the four plans, with
 * country prices, issue counts and the current issue's price) and one plan as shown to the user.
 */
public class SubscriptionPrice {

	/**
	 * Prices are strings; each price field lines up with the identifier field of the same plan
	 * below, e.g. sixmonthsub with sixmonthident.
	 */
	private String oneyearsub;
	private String sixmonthsub;
	private String threemonthsub;
	private String onemonthsub;
	private String oneyearident;
	private String sixmonthident;
	private String threemonthident;
	private String onemonthident;
	/**
	 * The lists start empty so the getters return an empty list rather than null while unfilled;
	 * they return the live lists, not copies.
	 */
	private List<SubDiffPrice> diffPrice = new ArrayList<SubDiffPrice>();
	private List<NumOfIss> numOfIss = new ArrayList<NumOfIss>();
	private List<CurIssPrice> curIssPrice = new ArrayList<CurIssPrice>();

	// one plan
	private String savePercentage;
	private String subscriptionNoOfIssue;
	private String subscriptionDuration;
	private String subscriptionPrice;
	private String usdSubPrice;
	/**
	 * Holds whatever identifier string is passed to setPriceRident; nothing here links it to the
	 * identifier fields above.
	 */
	private String priceRident;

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

	public String getOneyearident() {
		return oneyearident;
	}

	public String getSixmonthident() {
		return sixmonthident;
	}

	public String getThreemonthident() {
		return threemonthident;
	}

	public String getOnemonthident() {
		return onemonthident;
	}

	public List<SubDiffPrice> getDiffPrice() {
		return diffPrice;
	}

	public List<NumOfIss> getNumOfIss() {
		return numOfIss;
	}

	public List<CurIssPrice> getCurIssPrice() {
		return curIssPrice;
	}

	public String getSavePercentage() {
		return savePercentage;
	}

	public void setSavePercentage(String savePercentage) {
		this.savePercentage = savePercentage;
	}

	public String getSubscriptionNoOfIssue() {
		return subscriptionNoOfIssue;
	}

	public void setSubscriptionNoOfIssue(String subscriptionNoOfIssue) {
		this.subscriptionNoOfIssue = subscriptionNoOfIssue;
	}

	public String getSubscriptionDuration() {
		return subscriptionDuration;
	}

	public void setSubscriptionDuration(String subscriptionDuration) {
		this.subscriptionDuration = subscriptionDuration;
	}

	public String getSubscriptionPrice() {
		return subscriptionPrice;
	}

	public void setSubscriptionPrice(String subscriptionPrice) {
		this.subscriptionPrice = subscriptionPrice;
	}

	public String getUsdSubPrice() {
		return usdSubPrice;
	}

	public void setUsdSubPrice(String usdSubPrice) {
		this.usdSubPrice = usdSubPrice;
	}

	public String getPriceRident() {
		return priceRident;
	}

	public void setPriceRident(String priceRident) {
		this.priceRident = priceRident;
	}
}
