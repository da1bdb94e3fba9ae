/*
 * Carries one magazine's listing and metadata values as strings, and lets Android pass them
 * between components by flattening them into a Parcel. writeToParcel writes the 23 fields in a
 * fixed order. CREATOR rebuilds an object through the private constructor, which reads them back
 * in that same order. The two lists must stay in step, since a Parcel holds values without names.
 * The public constructor takes the fields in the same order, and plain getters and setters expose
 * each one.
 */
package com.garvalix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is a String, including flag-like and date-like ones such as isCouponAvailable and
 * lastUpDate, so nothing in this class parses or checks them.
 */
public class getMagazineData implements Parcelable {
    /**
     * Fields are package-private, so classes in com.garvalix.model can read them directly without
     * the getters. The "" initialisers never survive, because both constructors assign every
     * field, and the public one stores whatever it is given, null included.
     */
    String and_lst_mag_img = "";
    String age_rate = "";
    String status = "";
    String lastUpDate = "";
    String mag_iss_ver = "";
    String and_first_issue_date = "";
    String and_last_issue_date = "";
    String latest_issue_id = "";
    String mag_Name = "";
    String mag_cdn_ver = "";
    String mag_version = "";
    String mag_meta_version = "";
    String mag_gold = "";
    String mag_description = "";
    String mag_Notes = "";
    String isCouponAvailable = "";
    String isSpecialIssueAvailable = "";
    String publisherName = "";
    String magLanguage = "";
    String magCountry = "";
    /**
     * version_no is kept apart from mag_meta_version and is reached only through
     * getMag_Meta_Version_No_LDB and setMag_Meta_Version_No_LDB.
     */
    String version_no = "";
    String isSubAvailable = "";
    String newsFeedId = "";

    /**
     * Called only from CREATOR. Reads each string in exactly the order writeToParcel wrote it.
     * Parcel values carry no names, so swapping two lines in either method would, for example,
     * load age_rate into status with no error. A null written by writeString comes back as null
     * from readString.
     */
    private getMagazineData(Parcel in) {
        this.and_lst_mag_img = in.readString();
        this.age_rate = in.readString();
        this.status = in.readString();
        this.lastUpDate = in.readString();
        this.mag_iss_ver = in.readString();
        this.and_first_issue_date = in.readString();
        this.and_last_issue_date = in.readString();
        this.latest_issue_id = in.readString();
        this.mag_Name = in.readString();
        this.mag_cdn_ver = in.readString();
        this.mag_version = in.readString();
        this.mag_meta_version = in.readString();
        this.mag_gold = in.readString();
        this.mag_description = in.readString();
        this.mag_Notes = in.readString();
        this.isCouponAvailable = in.readString();
        this.isSpecialIssueAvailable = in.readString();
        this.publisherName = in.readString();
        this.magLanguage = in.readString();
        this.magCountry = in.readString();
        this.version_no = in.readString();
        this.isSubAvailable = in.readString();
        // newsFeedId is read last because writeToParcel writes it last. A new field must be added
        // at the same position in both methods.
        this.newsFeedId = in.readString();
    }

    /**
     * Parameter order matches the Parcel order. Every parameter is a String, so the compiler
     * cannot catch two arguments passed in the wrong place.
     */
    public getMagazineData(String and_lst_mag_img, String age_rate, String status,
                           String lastUpDate, String mag_iss_ver, String and_first_issue_date,
                           String and_last_issue_date, String latest_issue_id, String mag_Name,
                           String mag_cdn_ver, String mag_version, String mag_meta_version,
                           String mag_gold, String mag_description, String mag_Notes,
                           String isCouponAvailable, String isSpecialIssueAvailable,
                           String publisherName, String magLanguage, String magCountry,
                           String version_no, String isSubAvailable, String newsFeedId) {
        this.and_lst_mag_img = and_lst_mag_img;
        this.age_rate = age_rate;
        this.status = status;
        this.lastUpDate = lastUpDate;
        this.mag_iss_ver = mag_iss_ver;
        this.and_first_issue_date = and_first_issue_date;
        this.and_last_issue_date = and_last_issue_date;
        this.latest_issue_id = latest_issue_id;
        this.mag_Name = mag_Name;
        this.mag_cdn_ver = mag_cdn_ver;
        this.mag_version = mag_version;
        this.mag_meta_version = mag_meta_version;
        this.mag_gold = mag_gold;
        this.mag_description = mag_description;
        this.mag_Notes = mag_Notes;
        this.isCouponAvailable = isCouponAvailable;
        this.isSpecialIssueAvailable = isSpecialIssueAvailable;
        this.publisherName = publisherName;
        this.magLanguage = magLanguage;
        this.magCountry = magCountry;
        this.version_no = version_no;
        this.isSubAvailable = isSubAvailable;
        this.newsFeedId = newsFeedId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The flags argument is ignored, so the output is the same whether or not the object is
        // written as a return value. This sequence sets the layout that the private constructor
        // reads back.
        out.writeString(and_lst_mag_img);
        out.writeString(age_rate);
        out.writeString(status);
        out.writeString(lastUpDate);
        out.writeString(mag_iss_ver);
        out.writeString(and_first_issue_date);
        out.writeString(and_last_issue_date);
        out.writeString(latest_issue_id);
        out.writeString(mag_Name);
        out.writeString(mag_cdn_ver);
        out.writeString(mag_version);
        out.writeString(mag_meta_version);
        out.writeString(mag_gold);
        out.writeString(mag_description);
        out.writeString(mag_Notes);
        out.writeString(isCouponAvailable);
        out.writeString(isSpecialIssueAvailable);
        out.writeString(publisherName);
        out.writeString(magLanguage);
        out.writeString(magCountry);
        out.writeString(version_no);
        out.writeString(isSubAvailable);
        out.writeString(newsFeedId);
    }

    /**
     * Android finds this field by the name CREATOR when it unparcels the class, so it must keep
     * that name and stay public and static.
     */
    public static final Parcelable.Creator<getMagazineData> CREATOR = new Parcelable.Creator<getMagazineData>() {
        public getMagazineData createFromParcel(Parcel in) {
            return new getMagazineData(in);
        }

        public getMagazineData[] newArray(int size) {
            // Returns an array of the requested size with every slot starting as null.
            return new getMagazineData[size];
        }
    };

    public String getAnd_lst_mag_img() {
        // Returns the stored value unchanged. It can be null if null was passed to the constructor
        // or a setter, or was read back from a Parcel.
        return and_lst_mag_img;
    }
    public void setAnd_lst_mag_img(String and_lst_mag_img) {
        this.and_lst_mag_img = and_lst_mag_img;
    }

    //Age Rating
    public String getAge_rate() {
        return age_rate;
    }

    public void setAge_rate(String age_rate) {
        this.age_rate = age_rate;
    }

    //Status
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    //LastUpDate
    public String getLastUpDate() {
        return lastUpDate;
    }

    public void setLastUpDate(String lastUpDate) {
        this.lastUpDate = lastUpDate;
    }

    //Mag Issue Version
    public String getMag_iss_ver() {
        return mag_iss_ver;
    }

    public void setMag_iss_ver(String mag_iss_ver) {
        this.mag_iss_ver = mag_iss_ver;
    }

    //First Issue Date
    public String getAnd_first_issue_date() {
        return and_first_issue_date;
    }

    public void setAnd_first_issue_date(String and_first_issue_date) {
        this.and_first_issue_date = and_first_issue_date;
    }

    //Last Issue Date
    public String getAnd_last_issue_date() {
        return and_last_issue_date;
    }

    public void setAnd_last_issue_date(String and_last_issue_date) {
        this.and_last_issue_date = and_last_issue_date;
    }

    //Latest Issue Id
    public String getLatest_issue_id() {
        return latest_issue_id;
    }

    public void setLatest_issue_id(String latest_issue_id) {
        this.latest_issue_id = latest_issue_id;
    }

    //Magazine Name
    public String getMag_Name() {
        return mag_Name;
    }

    public void setMag_Name(String mag_Name) {
        this.mag_Name = mag_Name;
    }

    public String getMag_cdn_ver() {
        return mag_cdn_ver;
    }

    public void setMag_cdn_ver(String mag_cdn_ver) {
        this.mag_cdn_ver = mag_cdn_ver;
    }

    public String getMag_version() {
        return mag_version;
    }

    public void setMag_version(String mag_version) {
        this.mag_version = mag_version;
    }

    public String getMag_meta_version() {
        return mag_meta_version;
    }

    public void setMag_meta_version(String mag_meta_version) {
        this.mag_meta_version = mag_meta_version;
    }

    public String getMag_gold() {
        // mag_gold is stored as text like every other field, and nothing here converts it.
        return mag_gold;
    }

    public void setMag_gold(String mag_gold) {
        this.mag_gold = mag_gold;
    }

    public String getMag_description() {
        return mag_description;
    }

    public void setMag_description(String mag_description) {
        this.mag_description = mag_description;
    }

    public String getMag_Notes() {
        return mag_Notes;
    }

    public void setMag_Notes(String mag_Notes) {
        this.mag_Notes = mag_Notes;
    }

    public String getIsCouponAvailable() {
        return isCouponAvailable;
    }

    public void setIsCouponAvailable(String isCouponAvailable) {
        this.isCouponAvailable = isCouponAvailable;
    }

    public String getIsSpecialIssueAvailable() {
        return isSpecialIssueAvailable;
    }

    public void setIsSpecialIssueAvailable(String isSpecialIssueAvailable) {
        this.isSpecialIssueAvailable = isSpecialIssueAvailable;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    //Magazine Language
    public String getMagLanguage() {
        return magLanguage;
    }

    public void setMagLanguage(String magLanguage) {
        this.magLanguage = magLanguage;
    }

    //Country
    public String getMagCountry() {
        return magCountry;
    }

    public void setMagCountry(String magCountry) {
        this.magCountry = magCountry;
    }

    //LDB Version
    public String getMag_Meta_Version_No_LDB() {
        // These accessors touch only version_no. Calling setMag_meta_version leaves this value
        // unchanged, and the reverse also holds.
        return version_no;
    }

    public void setMag_Meta_Version_No_LDB(String version_no) {
        this.version_no = version_no;
    }

    public String getIsSubAvailable() {
        return isSubAvailable;
    }

    public void setIsSubAvailable(String isSubAvailable) {
        this.isSubAvailable = isSubAvailable;
    }

    public String getNewsFeedId() {
        return newsFeedId;
    }

    public void setNewsFeedId(String newsFeedId) {
        // Setters replace the value without checks, so an empty or null string is accepted and
        // later written to a Parcel as given.
        this.newsFeedId = newsFeedId;
    }
}
