/*
 * A read-only holder for one DownloadProgressTable row, which Gson fills in
 * DbHelper.getDownloadingList by matching field names to columns.
 */
package com.garvalix.model;

/**
 * An issue whose download is in progress (DownloadProgressTable).
 */
public class DownloadingList {

	private String editionId;
	private String itemId;
	private String magazineId;
	private String url;
	private String formatType;

	public String getEditionId() {
		return editionId;
	}

	public String getItemId() {
		return itemId;
	}

	public String getMagazineId() {
		return magazineId;
	}

	public String getUrl() {
		return url;
	}

	public String getFormatType() {
		return formatType;
	}
}
