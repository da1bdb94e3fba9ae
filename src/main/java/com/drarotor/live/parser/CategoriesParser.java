package com.drarotor.live.parser;

import com.garvalix.model.GetCategoriesFeed;
import com.garvalix.model.GetSubCategories;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parses the categories, the file <feedId>/category.json: a JSON array of objects with string
 * "id" and "name" and an array "subcategories" of {"id","name"} (may be empty or missing).
 * Articles of a category or sub-category are in <id>.json:
 * [{"id":"1", "name":"Top Stories", "subcategories":[]},
 *  {"id":"2", "name":"Sports", "subcategories":[{"id":"21", "name":"Cricket"}]}]
 */
public class CategoriesParser {

	// Appends the categories to out; bad or empty json adds nothing
	public void parser(String json, ArrayList<GetCategoriesFeed> out) {
		// A bad element ends parsing, and the categories before it stay in out.
		try {
			JSONArray categories = new JSONArray(json);
			for (int i = 0; i < categories.length(); i++) {
				JSONObject item = categories.getJSONObject(i);
				GetCategoriesFeed category = new GetCategoriesFeed();
				category.setCategoryId(item.optString("id"));
				category.setCategoryName(item.optString("name"));
				ArrayList<GetSubCategories> subCategories = new ArrayList<GetSubCategories>();
				// optJSONArray gives null for a missing or non-array "subcategories". The loop
				// then adds nothing, so every category gets a list, possibly empty, never null.
				JSONArray subs = item.optJSONArray("subcategories");
				for (int z = 0; subs != null && z < subs.length(); z++) {
					GetSubCategories sub = new GetSubCategories();
					sub.setId(subs.getJSONObject(z).optString("id"));
					sub.setName(subs.getJSONObject(z).optString("name"));
					subCategories.add(sub);
				}
				category.setSubCategoryArray(subCategories);
				out.add(category);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
