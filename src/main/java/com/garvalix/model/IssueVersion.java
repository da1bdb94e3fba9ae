package com.garvalix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The API's issue list with its version.
 */
public class IssueVersion {

	private String mag_iss_ver;
	/**
	 * Starts as an empty list so callers can iterate it without a null check.
	 */
	private List<Issues> edt_details = new ArrayList<Issues>();

	public String getMag_iss_ver() {
		return mag_iss_ver;
	}

	public List<Issues> getEdt_details() {
		return edt_details;
	}
}
