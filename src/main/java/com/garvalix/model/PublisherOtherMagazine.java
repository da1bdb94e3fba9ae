/*
 * Five string fields exposed only through getters; with no setters and no constructor arguments, a
 * new instance keeps every field null.
 */
package com.garvalix.model;

/**
 * Another magazine of the same publisher.
 */
public class PublisherOtherMagazine {

	private String mid;
	private String magname;
	private String img;
	private String magdesc;
	private String news_url;

	public String getMid() {
		return mid;
	}

	public String getMagname() {
		return magname;
	}

	public String getImg() {
		return img;
	}

	public String getMagdesc() {
		return magdesc;
	}

	public String getNews_url() {
		return news_url;
	}
}
