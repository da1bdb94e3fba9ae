/*
 * Holds the price of one issue in one country, and it can be passed through a Parcel. DbHelper
 * also stores lists of it as JSON text in the issue tables.
 */
package com.garvalix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An issue's price in one country.
 */
public class DifferentialPrice implements Parcelable {

	private String countrycode;
	private String price;

	public DifferentialPrice() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them, countrycode then price; changing
	 * one order requires changing the other.
	 */
	private DifferentialPrice(Parcel in) {
		countrycode = in.readString();
		price = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(countrycode);
		out.writeString(price);
	}

	public static final Parcelable.Creator<DifferentialPrice> CREATOR = new Parcelable.Creator<DifferentialPrice>() {
		public DifferentialPrice createFromParcel(Parcel in) {
			return new DifferentialPrice(in);
		}

		public DifferentialPrice[] newArray(int size) {
			return new DifferentialPrice[size];
		}
	};

	public String getCountrycode() {
		return countrycode;
	}

	public String getPrice() {
		return price;
	}
}
