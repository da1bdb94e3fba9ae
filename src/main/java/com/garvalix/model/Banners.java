package com.garvalix.model;

/**
 * A banner; type says what unit_id is (a URL or an editionId).
 */
public class Banners {

	/**
	 * Field names equal the GetBanners column names; Gson maps rows by name in both directions.
	 */
	private String ban_id;
	private String image;
	private String end_date;
	private String start_date;
	private String ord;
	private String unit_id;
	private String age_rating;
	private String device;
	private String type;

	public String getBan_id() {
		return ban_id;
	}

	public String getImage() {
		return image;
	}

	public String getUnit_id() {
		return unit_id;
	}

	public String getType() {
		return type;
	}
}
