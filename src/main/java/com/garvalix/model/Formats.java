/*
 * Holds one issue format's twelve string fields and carries them between components as a Parcel.
 * writeToParcel writes the fields in a fixed order, the private constructor reads them back in
 * that same order, and CREATOR is the hook the platform uses to call that constructor. An object
 * made with the public constructor has every field null, since the class has no setters, and only
 * six fields have getters.
 */
package com.garvalix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One format of an issue (FormatsTable row): encrypted path and bucket, whether it is an SEI
 * file and whether it lives on S3.
 */
public class Formats implements Parcelable {

	private String format_type;
	private String path;
	private String preview;
	private String minversion;
	private String version;
	private String enc_pwd;
	private String is_sei;
	private String issthree;
	private String bucketname;
	private String number_pages;
	private String is_rht_lft;
	private String strPreviewPath;

	public Formats() {
	}

	/**
	 * The read order must match writeToParcel exactly; moving one line shifts every later value
	 * into the wrong field, e.g. bucketname would receive the number_pages value.
	 */
	private Formats(Parcel in) {
		format_type = in.readString();
		path = in.readString();
		preview = in.readString();
		minversion = in.readString();
		version = in.readString();
		enc_pwd = in.readString();
		is_sei = in.readString();
		issthree = in.readString();
		bucketname = in.readString();
		number_pages = in.readString();
		is_rht_lft = in.readString();
		strPreviewPath = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(format_type);
		out.writeString(path);
		out.writeString(preview);
		out.writeString(minversion);
		out.writeString(version);
		out.writeString(enc_pwd);
		out.writeString(is_sei);
		out.writeString(issthree);
		out.writeString(bucketname);
		out.writeString(number_pages);
		out.writeString(is_rht_lft);
		out.writeString(strPreviewPath);
	}

	public static final Parcelable.Creator<Formats> CREATOR = new Parcelable.Creator<Formats>() {
		public Formats createFromParcel(Parcel in) {
			return new Formats(in);
		}

		public Formats[] newArray(int size) {
			return new Formats[size];
		}
	};

	public String getFormat_type() {
		return format_type;
	}

	public String getPath() {
		return path;
	}

	public String getIs_sei() {
		return is_sei;
	}

	public String getIssthree() {
		return issthree;
	}

	public String getBucketname() {
		return bucketname;
	}

	public String getNumber_pages() {
		return number_pages;
	}

}
