/*
 * Holds thirteen string fields but exposes only four through getters and has no setters or
 * constructor arguments. Flag-like values such as isCouponAvailable and isPublisher are strings,
 * so callers compare their text rather than test a boolean.
 */
package com.garvalix.model;

/**
 * A magazine's metadata as the API sends it (MetaData table).
 */
public class MagazineMetaData {

	private String magazineid;
	private String magazineName;
	private String notes;
	private String isCouponAvailable;
	private String isSpecialEditionAvailable;
	private String isSubscriptionAvailable;
	private String publisherName;
	private String country;
	private String isPublisher;
	private String versionNumber;
	private String magazineDescription;
	private String magazine_language;
	private String newsFeedId;

	public String getIsCouponAvailable() {
		return isCouponAvailable;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public String getIsPublisher() {
		return isPublisher;
	}

	public String getNewsFeedId() {
		return newsFeedId;
	}
}
