package com.garvalix.model;

/**
 * Answer of the purchase check: result "1"/"0"/"-1" and the encrypted SEI path and password.
 */
public class IsIssuePurchased {

	/**
	 * No setters; an instance from the default constructor holds nulls.
	 */
	private String result;
	private String fp;
	private String pw;

	public String getResult() {
		return result;
	}

	public String getFp() {
		return fp;
	}

	public String getPw() {
		return pw;
	}
}
