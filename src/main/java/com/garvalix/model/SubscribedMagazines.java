/*
 * A mutable record of six string fields stored without parsing; the millisecond values stay text,
 * so comparing them with other times needs Long.parseLong first, and an empty or null value makes
 * that throw NumberFormatException.
 */
package com.garvalix.model;

/**
 * A subscription (DynamoDB Subscriptions, GetSubscription table); sd and ed are epoch millis.
 */
public class SubscribedMagazines {

	private String uid;
	private String mid;
	private String id;
	private String sd;
	private String ed;
	private String ad;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSd(String sd) {
		this.sd = sd;
	}

	public void setEd(String ed) {
		this.ed = ed;
	}

	public String getAd() {
		return ad;
	}

	public void setAd(String ad) {
		this.ad = ad;
	}
}
