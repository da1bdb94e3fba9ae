package com.garvalix.model;

/**
 * A banner; type says what unit_id is (a URL or an editionId).
 */
public class Banners {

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

	public String getEnd_date() {
		return end_date;
	}

	public String getStart_date() {
		return start_date;
	}

	public String getOrd() {
		return ord;
	}

	public String getUnit_id() {
		return unit_id;
	}

	public String getAge_rating() {
		return age_rating;
	}

	public String getDevice() {
		return device;
	}

	public String getType() {
		return type;
	}
}
