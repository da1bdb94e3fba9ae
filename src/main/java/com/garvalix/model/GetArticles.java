/*
 * A mutable article record: each setter stores its argument as given and each getter returns it,
 * with no parsing or checks, so any field may be null.
 */
package com.garvalix.model;

import java.io.Serializable;

/**
 * A news article; format is "news", "photo" or "video". Serializable because lists of it travel in Intent extras.
 */
public class GetArticles implements Serializable {

	private String title;
	private String desc;
	private String URL;
	private String categoryid;
	private String author;
	private String date;
	private String thumb;
	private String format;

	/**
	 * Pinned so serialized copies stay readable when the class changes compatibly; a mismatched
	 * value makes deserialization fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
