/*
 * Holds the eleven string fields of one article's detail. Values set through the constructor stay
 * until a setter replaces them, so a parse that fails leaves whatever the fields held before.
 */
package com.drarotor.live.parser;

/**
 * One article of the feed (file <article>.json), filled in place by DetailArticleParser.
 */
public class DetailArticleValues {

	/**
	 * This class gives getters only for headLine, cityDate, highres, body and video; the other
	 * fields can be written but not read through it.
	 */
	private String id, headLine, byline, cityDate, thumb, highres, caption, body, video, format, link;

	/**
	 * Each argument is stored as given, nulls included.
	 */
	public DetailArticleValues(String id, String headLine, String byline, String cityDate, String thumb, String highres, String caption, String body,
			String video, String format, String link) {
		this.id = id;
		this.headLine = headLine;
		this.byline = byline;
		this.cityDate = cityDate;
		this.thumb = thumb;
		this.highres = highres;
		this.caption = caption;
		this.body = body;
		this.video = video;
		this.format = format;
		this.link = link;
	}

	public String getHeadLine() {
		return headLine;
	}

	public String getCityDate() {
		return cityDate;
	}

	public String getHighres() {
		return highres;
	}

	public String getBody() {
		return body;
	}

	public String getVideo() {
		return video;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setHeadLine(String headLine) {
		this.headLine = headLine;
	}

	public void setByline(String byline) {
		this.byline = byline;
	}

	public void setCityDate(String cityDate) {
		this.cityDate = cityDate;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setHighres(String highres) {
		this.highres = highres;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
