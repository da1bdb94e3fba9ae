/*
 * Defines the key names the data layer shares, as string constants grouped into nested interfaces,
 * one group per table or record type. Nothing here holds state or runs code. Callers refer to
 * names such as GetMagazines.MAG_MID instead of writing the strings themselves, so every reader
 * and writer of a group must use the same constant. The same string can appear in several groups,
 * for example "mid" in GetMagazines, GetSubscription, GetPurchase, GetBookmarks and
 * GetPublisherOtherMagazines. Spelling or case can differ between groups for keys that look alike.
 */
package com.garvalix.db;

/**
 * Serves only as a namespace and declares no fields or methods of its own. Interface fields are
 * implicitly public, static and final, and each one here is set from a string literal, so each is
 * a compile-time constant. It can label a switch case, and its value is copied into calling
 * classes at compile time, so changing a value means recompiling every class that uses it.
 */
public class DbStructure {

    /**
     * Constants in this group are prefixed MAG_, except EVROREX_GOLD. Lookups must use the string
     * values, which carry no such prefix.
     */
    public interface GetMagazines {

        String MAG_MID = "mid";
        String MAG_AND_LST_MAG_IMG = "and_lst_mag_img";
        String MAG_AGE_RATE = "age_rate";
        String MAG_STATUS = "status";
        String MAG_LASTUPDDATE = "lastupddate";
        String MAG_MAG_ISS_VER = "mag_iss_ver";
        String MAG_AND_FRST_ISS_DATE = "and_frst_iss_date";
        String MAG_AND_LST_ISS_DATE = "and_lst_iss_date";
        String MAG_AND_LST_ISS_ID = "and_lst_iss_id";
        String MAG_MAG_NAME = "mag_name";
        String MAG_MAG_CDN_VER = "mag_cdn_ver";
        String MAG_META_VER = "mag_meta_ver";
        String MAG_MAG_VER = "mag_ver";
        String MAG_TPC = "mag_tpc";
        String EVROREX_GOLD = "evrorex_gold";
        String MAG_LANG = "mag_lang";

    }

    /**
     * MID has the same "mid" value as GetMagazines.MAG_MID, so code using either constant reads
     * and writes the same key name.
     */
    public interface GetSubscription {
        String UID = "uid";
        String MID = "mid";
        String ID = "id";
        String SD = "sd";
        String ED = "ed";
        String AD = "ad";
    }

    public interface GetPurchase {
        String UID = "uid";
        String MID = "mid";
        String ISS_ID = "iss_id";
        String AD = "ad";
    }

    /**
     * Holds both ID and ISS_ID, so a bookmark record carries two identifiers of its own besides
     * UID and MID.
     */
    public interface GetBookmarks {
        String UID = "uid";
        String ID = "id";
        String MID = "mid";
        String ISS_ID = "iss_id";
        String TIT = "tit";
        String BT = "bt";
        String PI = "pi";
        /**
         * PR is the one constant in this group whose value is a whole word, "process", rather than
         * its own name in lower case, so a lookup by "pr" finds nothing.
         */
        String PR = "process";
        String IT = "it";
        String FT = "ft";
        String BP = "bp";
        String BD = "bd";
    }

    /**
     * BANNER_ID maps to "ban_id", not "banner_id". AGE_RATING shares "age_rating" with
     * GetUserDetails.AGE_RATING, while GetMagazines uses "age_rate".
     */
    public interface GetBanners {
        String BANNER_ID = "ban_id";
        String IMAGE = "image";
        String END_DATE = "end_date";
        String START_DATE = "start_date";
        String ORD = "ord";
        String UNIT_ID = "unit_id";
        String AGE_RATING = "age_rating";
        String DEVICE = "device";
        String TYPE = "type";
    }

    /**
     * The keys ending in _LST_AD_DT each have a distinct value, so each kind of data keeps its own
     * entry. IS_PUBLISHER is "is_publisher" here but "isPublisher" in MetaData.
     */
    public interface GetUserDetails {
        String USR_EMAIL = "usr_email";
        String USR_F_NAME = "usr_f_name";
        String USR_IMG = "usr_img";
        String LIB_USR_ID = "lib_usr_id";
        String USER_ID = "user_id";
        String UUID = "uuid";
        String AGE_RATING = "age_rating";
        String IS_FB_USR = "is_fb_usr";
        String COUNTRY_CODE = "country_code";
        String KEY_ID = "key_id";
        String FAV_LST_AD_DT = "fav_lst_ad_dt";
        String UPDATE_MAGAZINES_FOR_CATEGORY = "update_magazines_for_category";
        String MAG_LST_AD_DT = "mag_lst_ad_dt";
        String LAST_SYNC_TIME = "last_sync_time";
        String BOOKMARK_LST_AD_DT = "bookmark_lst_ad_dt";
        String SUB_LST_AD_DT = "sub_lst_ad_dt";
        String PUR_LST_AD_DT = "pur_lst_ad_dt";
        String MAG_GOLD_LST_AD_DT = "mag_gold_lst_ad_dt";
        String STORE_ID = "store_id";
        String FB_GRAPH_ID = "fb_graph_id";
        String UPDATE_MAG_BANNER_CAT = "update_mag_banner_cat";
        String IS_PUBLISHER = "is_publisher";
    }

    public interface Article_Table {
        String TITLE = "title";
        String DESC = "desc";
        String URL = "url";
        /**
         * This value is "categoryid", while Feed_Category_Table.CATEGORYID is "category_Id". Code
         * that matches articles to categories must use each group's own constant, since the
         * strings differ in both underscore and case.
         */
        String CATEGORYID = "categoryid";
        String AUTHOR = "author";
        String DATE = "date";
        String THUMB = "thumb";
        String FORMAT = "format";
    }

    public interface Feed_Category_Table {
        /**
         * These values use capitals inside the string, so any case-sensitive lookup must match
         * "category_Name" and "category_Id" exactly.
         */
        String CATEGORYNAME = "category_Name";
        String CATEGORYID = "category_Id";
        String SUBCATEGORY = "subcategory";
    }

    public interface GetMagazineSei {
        String ID = "id";
        String EDITION_ID = "edition_id";
        String SEI_FP = "sei_fp";
        String SEI_PW = "sei_pw";
    }

    public interface OnMyDeviceTable {
        String ITEM_ID = "itemId";
        String EDITION_ID = "editionId";
        String MAGAZINE_ID = "magazineId";
        String EDITION_NAME = "editionName";
        String MAGAZINE_NAME = "magName";
        String FORMAT_TYPE = "formatType";
        String LASTREAD = "lastread";
        String DOWNLOADTYPE = "downloadtype";
        String LASTREADMILLISEC = "lastReadMilliSec";
        String BOOKAUTHOR = "bookAuthor";
    }

    public interface FormatsTable {

        String EDITION_ID = "edition_id";
        String MAGAZINE_ID = "magazineId";
        /**
         * ITEM_ID is the all-lower-case "itemid", while OnMyDeviceTable and DownloadProgressTable
         * use "itemId". Within this group, EDITION_ID is snake case and MAGAZINE_ID is camel case.
         */
        String ITEM_ID = "itemid";
        String FORMAT_TYPE = "format_type";
        String PATH = "path";
        String PREVIEW = "preview";
        String MIN_VERSION = "minversion";
        String VERSION = "version";
        String ENC_PWD = "enc_pwd";
        String IS_SEI = "is_sei";
        /**
         * IS_S3 is stored under "issthree", and PREVIEW_PATH under "strPreviewPath", so neither
         * value can be worked out from its constant name.
         */
        String IS_S3 = "issthree";
        String BUCKET_NAME = "bucketname";
        String NO_OF_PAGES = "number_pages";
        String IS_RHT_LFT = "is_rht_lft";
        String PREVIEW_PATH = "strPreviewPath";

    }

    public interface DownloadProgressTable {

        String EDITION_ID = "editionId";
        String ITEMID = "itemId";
        String MAGAZINE_ID = "magazineId";
        String URL = "url";
        String FORMATTYPE = "formatType";
    }

    public interface IssueVersionTable {

        String MAGAZINE_ID = "magazineId";
        String ISSUE_VERSION = "issueVersion";

    }

    /**
     * Uses snake-case "mag_id", "edition_id" and "item_id", unlike the camel-case keys of
     * DownloadProgressTable for ids with the same constant names.
     */
    public interface IssueDownloadPercentage {

        String MAGAZINE_ID = "mag_id";
        String EDITION_ID = "edition_id";
        String ITEM_ID = "item_id";
        String DOWNLOAD_PER = "download_per";
    }

    public interface ForexRate {

        String CUR_CODE = "cur_code";
        String CC = "cc";
        String TIME = "time";
        String CDR = "cdr";
        String DCR = "dcr";
    }

    /**
     * IssuesTable repeats every one of these nineteen names and values, so data keyed with one
     * group can be read with the other. A changed value here must be mirrored there to keep that
     * true.
     */
    public interface PublisherMagIssues {
        String MAGAZINE_ID = "magazineId";
        String EDITION_ID = "editionId";
        String EDITION_NAME = "editionName";
        String EDITION_IMAGE = "editionImage";
        String EDITION_PRICE = "editionPrice";
        String PRICE_IDENTIFIER = "editionPriceIdentifier";
        String ITEM_ID = "itemId";
        String IS_PORTRAIT = "is_portrait";
        String IS_LANDSCAPE = "is_lndscape";
        String NO_OF_SUPPLEMENTS = "numberofSupplements";
        String ADV_PAGES = "advPages";
        String IS_MAGFLY = "ismagfly";
        String EDITION_PUBLISHED = "editionPublished";
        String IS_PREVIEW = "isPreviewAvailable";
        String IS_SHARING = "is_sharing";
        String IS_SPECIAL_ISSUE = "isSpecialIssue";
        String EDITION_HIGH_RES = "highRes";
        String EDITION_DESCRIPTION = "editionDescription";
        String DIFFER_PRICE = "diffPrice";
    }

    /**
     * Identical, name for name and value for value, to PublisherMagIssues.
     */
    public interface IssuesTable {
        String MAGAZINE_ID = "magazineId";
        String EDITION_ID = "editionId";
        String EDITION_NAME = "editionName";
        String EDITION_IMAGE = "editionImage";
        String EDITION_PRICE = "editionPrice";
        String PRICE_IDENTIFIER = "editionPriceIdentifier";
        String ITEM_ID = "itemId";
        String IS_PORTRAIT = "is_portrait";
        String IS_LANDSCAPE = "is_lndscape";
        String NO_OF_SUPPLEMENTS = "numberofSupplements";
        String ADV_PAGES = "advPages";
        String IS_MAGFLY = "ismagfly";
        String EDITION_PUBLISHED = "editionPublished";
        String IS_PREVIEW = "isPreviewAvailable";
        String IS_SHARING = "is_sharing";
        String IS_SPECIAL_ISSUE = "isSpecialIssue";
        String EDITION_HIGH_RES = "highRes";
        String EDITION_DESCRIPTION = "editionDescription";
        String DIFFER_PRICE = "diffPrice";
    }

    public interface MetaData {
        /**
         * This value is the all-lower-case "magazineid", unlike "magazineId" in the issue, device
         * and format groups.
         */
        String MAGAZINE_ID = "magazineid";
        String MAGAZINE_NAME = "magazineName";
        String MAG_NOTES = "notes";
        String IS_COUPON_AVAILABLE = "isCouponAvailable";
        String IS_SPECIAL_ISSUE_AVAILABLE = "isSpecialEditionAvailable";
        String IS_SUBSCRIPTION_AVAILABLE = "isSubscriptionAvailable";
        String PUBLISHER_NAME = "publisherName";
        String COUNTRY = "country";
        String IS_PUBLISHER = "isPublisher";
        String META_VERSION_NUMBER = "versionNumber";
        String MAG_DESCRIPTION = "magazineDescription";
        String MAG_LANGUAGE = "magazine_language";
        String NEWS_FEEDID = "newsFeedId";
    }

    public interface GetPublisherOtherMagazines {
        /**
         * Reuses the short "mid" key of GetMagazines rather than "magazineId". MAGAZINE_URL below
         * maps to "news_url".
         */
        String MAGAZINE_ID = "mid";
        String MAGAZINE_NAME = "magname";
        String MAGAZINE_IMAGE = "img";
        String MAGAZINE_DESC = "magdesc";
        String MAGAZINE_URL = "news_url";
    }
}
