/*
 * A mutable record of four string fields, each with a getter and setter that store and return the
 * value unchanged, so any field may be null or empty when read.
 */
package com.garvalix.model;

/**
 * A purchased issue (DynamoDB Purchases, GetPurchase table).
 */
public class PurchasedMagazine {

	private String uid;
	private String mid;
	private String iss_id;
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

	public String getIss_id() {
		return iss_id;
	}

	public void setIss_id(String iss_id) {
		this.iss_id = iss_id;
	}

	public String getAd() {
		return ad;
	}

	public void setAd(String ad) {
		this.ad = ad;
	}
}
