package com.drarotor.live.parser;

import com.garvalix.model.GetArticles;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parses the articles of a category, the file <feedId>/<category id>.json: a JSON array of
 * objects of strings ("url" is the article id, its detail file is <url>.json; format is
 * "news", "photo" or "video"):
 * [{"title":"...", "desc":"...", "url":"5001", "thumb":"http://.../5001_thumb.jpg",
 *   "format":"news", "author":"...", "date":"12 March 2016"}]
 */
public class ArticlesParser {

	// Appends the articles to out; bad or empty json adds nothing
	public void parser(String json, ArrayList<GetArticles> out) {
		// A JSONException stops the loop, but articles parsed before it stay in out, so a bad
		// element later in the array leaves a partial list. Missing keys read as "".
		try {
			JSONArray articles = new JSONArray(json);
			for (int i = 0; i < articles.length(); i++) {
				JSONObject item = articles.getJSONObject(i);
				GetArticles article = new GetArticles();
				article.setTitle(item.optString("title"));
				article.setDesc(item.optString("desc"));
				article.setURL(item.optString("url"));
				article.setThumb(item.optString("thumb"));
				article.setFormat(item.optString("format"));
				article.setAuthor(item.optString("author"));
				article.setDate(item.optString("date"));
				out.add(article);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
