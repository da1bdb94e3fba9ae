/*
 * A mutable record of seven string fields; each setter stores its argument unchanged and each
 * getter returns it, with no checks, so a value never set reads as null.
 */
package com.garvalix.model;

/**
 * The signed-in user: the single GetUserDetails row, or one element of the login answer.
 */
public class UserDetails {

	private String userID;
	private String uuID;
	private String country_Code;
	/**
	 * A String, not a boolean, so any text can be stored here and callers must compare it as text.
	 */
	private String isPublisher;
	private String email;
	private String name;
	private String store_id;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUuID() {
		return uuID;
	}

	public void setUuID(String uuID) {
		this.uuID = uuID;
	}

	public String getCountry_Code() {
		return country_Code;
	}

	public void setCountry_Code(String country_Code) {
		this.country_Code = country_Code;
	}

	public String getIsPublisher() {
		return isPublisher;
	}

	public void setIsPublisher(String isPublisher) {
		this.isPublisher = isPublisher;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}
}
