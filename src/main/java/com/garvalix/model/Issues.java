/*
 * Carries one edition between components as a Parcel: writeToParcel writes seventeen strings, the
 * prices list, the formats list and the download percentage, and the private constructor reads
 * them back in the same order. compareTo parses editionPublished as a long on both sides and
 * compares them in reverse, so Collections.sort puts the larger value first. The formats list can
 * be swapped through setFormats, and the download percentage reads "0" until it is set.
 */
package com.garvalix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * An issue (edition) of a magazine with its formats, country prices and download percentage.
 * Sorting puts the newest editionPublished first.
 */
public class Issues implements Parcelable, Comparable<Issues> {

	private String editionId;
	private String editionName;
	private String editionImage;
	private String editionPrice;
	private String editionPriceIdentifier;
	private String itemId;
	private String is_portrait;
	private String is_lndscape;
	private String numberofSupplements;
	private String advPages;
	private String ismagfly;
	private String editionPublished;
	private String isPreviewAvailable;
	private String is_sharing;
	private String isSpecialIssue;
	private String highRes;
	private String editionDescription;
	/**
	 * Both lists start empty so the Parcel constructor has a list to read into and the getters
	 * return a list rather than null; the getters hand out these live lists, not copies.
	 */
	private ArrayList<DifferentialPrice> diffPrice = new ArrayList<DifferentialPrice>();
	private ArrayList<Formats> formats = new ArrayList<Formats>();
	/**
	 * A fresh object reports "0"; the Parcel constructor replaces it with whatever was written,
	 * which may be null.
	 */
	private String downloadPercentage = "0";

	public Issues() {
	}

	/**
	 * Order must match writeToParcel field for field, including the two typed lists between
	 * editionDescription and downloadPercentage; one mismatch misreads every later value.
	 */
	private Issues(Parcel in) {
		editionId = in.readString();
		editionName = in.readString();
		editionImage = in.readString();
		editionPrice = in.readString();
		editionPriceIdentifier = in.readString();
		itemId = in.readString();
		is_portrait = in.readString();
		is_lndscape = in.readString();
		numberofSupplements = in.readString();
		advPages = in.readString();
		ismagfly = in.readString();
		editionPublished = in.readString();
		isPreviewAvailable = in.readString();
		is_sharing = in.readString();
		isSpecialIssue = in.readString();
		highRes = in.readString();
		editionDescription = in.readString();
		in.readTypedList(diffPrice, DifferentialPrice.CREATOR);
		in.readTypedList(formats, Formats.CREATOR);
		downloadPercentage = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(editionId);
		out.writeString(editionName);
		out.writeString(editionImage);
		out.writeString(editionPrice);
		out.writeString(editionPriceIdentifier);
		out.writeString(itemId);
		out.writeString(is_portrait);
		out.writeString(is_lndscape);
		out.writeString(numberofSupplements);
		out.writeString(advPages);
		out.writeString(ismagfly);
		out.writeString(editionPublished);
		out.writeString(isPreviewAvailable);
		out.writeString(is_sharing);
		out.writeString(isSpecialIssue);
		out.writeString(highRes);
		out.writeString(editionDescription);
		out.writeTypedList(diffPrice);
		out.writeTypedList(formats);
		out.writeString(downloadPercentage);
	}

	public static final Parcelable.Creator<Issues> CREATOR = new Parcelable.Creator<Issues>() {
		public Issues createFromParcel(Parcel in) {
			return new Issues(in);
		}

		public Issues[] newArray(int size) {
			return new Issues[size];
		}
	};

	@Override
	public int compareTo(Issues another) {
		// Example: this published "100", another "200": Long 200 compared with 100 is positive, so
		// this sorts after another. A null or non-numeric editionPublished makes Long.valueOf
		// throw NumberFormatException during sorting.
		return Long.valueOf(another.editionPublished).compareTo(Long.valueOf(editionPublished));
	}

	public String getEditionId() {
		return editionId;
	}

	public String getEditionName() {
		return editionName;
	}

	public String getEditionPrice() {
		return editionPrice;
	}

	public String getItemId() {
		return itemId;
	}

	public String getEditionPublished() {
		return editionPublished;
	}

	public String getHighRes() {
		return highRes;
	}

	public String getEditionDescription() {
		return editionDescription;
	}

	public ArrayList<DifferentialPrice> getDiffPrice() {
		return diffPrice;
	}

	public ArrayList<Formats> getFormats() {
		return formats;
	}

	/**
	 * Replaces the list object itself; a later writeToParcel writes whichever list is set here.
	 */
	public void setFormats(ArrayList<Formats> formats) {
		this.formats = formats;
	}

	public String getDownloadPercentage() {
		return downloadPercentage;
	}

	public void setDownnloadPercentage(String downloadPercentage) {
		this.downloadPercentage = downloadPercentage;
	}
}
