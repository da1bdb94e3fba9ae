/*
 * A category's name and id plus a list of its subcategories, all set through setters.
 */
package com.garvalix.model;

import java.util.ArrayList;

/**
 * A news feed category with its subcategories.
 */
public class GetCategoriesFeed {

	private String categoryName;
	private String categoryId;
	/**
	 * Starts as an empty list, so the getter returns a list rather than null until null is set; it
	 * hands out this same list, so callers' additions change this object.
	 */
	private ArrayList<GetSubCategories> subCategoryArray = new ArrayList<GetSubCategories>();

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public ArrayList<GetSubCategories> getSubCategoryArray() {
		return subCategoryArray;
	}

	public void setSubCategoryArray(ArrayList<GetSubCategories> subCategoryArray) {
		this.subCategoryArray = subCategoryArray;
	}
}
