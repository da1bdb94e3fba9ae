package com.drarotor.live.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one article, the file <feedId>/<article id>.json: a JSON object of strings
 * (missing keys read as ""; "video" is "" unless the format is video):
 * {"id":"5001", "headline":"...", "byline":"author", "citydate":"New Delhi, 12 March 2016",
 *  "thumb":"http://.../5001_thumb.jpg", "highres":"http://.../5001.jpg", "caption":"...",
 *  "body":"<p>html</p>", "video":"http://.../5001.mp4", "format":"news", "link":"http://.../5001.html"}
 */
public class DetailArticleParser {

	// Fills target in place; on bad or empty json target keeps its values
	public void parser(String json, DetailArticleValues target) {
		// No setter runs unless the whole object parses. After that, optString cannot throw, so
		// target is either fully overwritten or left untouched. Missing keys become "".
		try {
			JSONObject article = new JSONObject(json);
			target.setId(article.optString("id"));
			target.setHeadLine(article.optString("headline"));
			target.setByline(article.optString("byline"));
			target.setCityDate(article.optString("citydate"));
			target.setThumb(article.optString("thumb"));
			target.setHighres(article.optString("highres"));
			target.setCaption(article.optString("caption"));
			target.setBody(article.optString("body"));
			target.setVideo(article.optString("video"));
			target.setFormat(article.optString("format"));
			target.setLink(article.optString("link"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
