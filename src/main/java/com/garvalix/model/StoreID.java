package com.garvalix.model;

/**
 * The store and country code the API assigns to this device.
 */
public class StoreID {

	/**
	 * Read-only: the class has no setters, and both fields start null.
	 */
	private String store_id;
	private String country_code;

	public String getStore_id() {
		return store_id;
	}

	public String getCountry_code() {
		return country_code;
	}
}
