/*
 * Keeps the app's server data in a local SQLite database and converts it between table rows and
 * model objects. onCreate builds every table through create, where all columns are TEXT and some
 * tables get a UNIQUE constraint; replace then uses that constraint to overwrite an existing row
 * instead of adding a second one. Every public reader and writer uses the mDb handle, so open must
 * run before any of them. Reads go through query and then either row and list, which map by column
 * name through Gson, or hand mapping with str, which turns NULL into "". Issues are written
 * together with their Formats rows inside one transaction, and they are read back with those
 * formats and their stored download percentage attached.
 */
package com.garvalix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvalix.db.DbStructure.*;
import com.garvalix.model.Banners;
import com.garvalix.model.Bookmarks;
import com.garvalix.model.DownloadingList;
import com.garvalix.model.Formats;
import com.garvalix.model.Forex;
import com.garvalix.model.GetArticles;
import com.garvalix.model.GetCategoriesFeed;
import com.garvalix.model.GetMagazineSeiSample;
import com.garvalix.model.GetSubCategories;
import com.garvalix.model.GetSubscriptionDates;
import com.garvalix.model.Issues;
import com.garvalix.model.MagazineMetaData;
import com.garvalix.model.Magazines;
import com.garvalix.model.PurchasedMagazine;
import com.garvalix.model.SubscribedMagazines;
import com.garvalix.model.UserDetails;
import com.garvalix.model.getMagazineData;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's local database: one table per DbStructure interface (named after it) and the pending
 * bookmark table BookmarkSub. Models whose field names equal the column names are moved between
 * rows and objects through Gson; the others are mapped by hand.
 */
public class DbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "evrorex.db";
	/**
	 * onUpgrade is empty, so raising this number leaves every existing table exactly as it is.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * These strings are the actual SQL table names; create, every query and every delete use them.
	 */
	public static final String T_MAGAZINES = "GetMagazines";
	public static final String T_SUBSCRIPTION = "GetSubscription";
	public static final String T_PURCHASE = "GetPurchase";
	public static final String T_BOOKMARKS = "GetBookmarks";
	public static final String T_BOOKMARK_SUB = "BookmarkSub";
	public static final String T_BANNERS = "GetBanners";
	public static final String T_USER = "GetUserDetails";
	public static final String T_ARTICLES = "Article_Table";
	public static final String T_CATEGORIES = "Feed_Category_Table";
	public static final String T_SEI = "GetMagazineSei";
	public static final String T_ON_MY_DEVICE = "OnMyDeviceTable";
	public static final String T_FORMATS = "FormatsTable";
	public static final String T_DOWNLOADING = "DownloadProgressTable";
	public static final String T_ISSUE_VERSION = "IssueVersionTable";
	public static final String T_PERCENTAGE = "IssueDownloadPercentage";
	public static final String T_FOREX = "ForexRate";
	public static final String T_PUB_ISSUES = "PublisherMagIssues";
	public static final String T_ISSUES = "IssuesTable";
	public static final String T_META = "MetaData";
	/** Extra column of BookmarkSub: "1" pending add, "2" pending delete. */
	public static final String STATUS = "status";

	/**
	 * GetBookmarks and BookmarkSub share this column list, so a row from either table maps to the
	 * same Bookmarks model.
	 */
	private static final String[] BOOKMARK_COLUMNS = {GetBookmarks.UID, GetBookmarks.ID, GetBookmarks.MID,
			GetBookmarks.ISS_ID, GetBookmarks.TIT, GetBookmarks.BT, GetBookmarks.PI, GetBookmarks.PR, GetBookmarks.IT,
			GetBookmarks.FT, GetBookmarks.BP, GetBookmarks.BD};
	/**
	 * IssuesTable and PublisherMagIssues share these columns, so readIssues and writeIssues can
	 * work on either table by name alone.
	 */
	private static final String[] ISSUE_COLUMNS = {IssuesTable.MAGAZINE_ID, IssuesTable.EDITION_ID,
			IssuesTable.EDITION_NAME, IssuesTable.EDITION_IMAGE, IssuesTable.EDITION_PRICE, IssuesTable.PRICE_IDENTIFIER,
			IssuesTable.ITEM_ID, IssuesTable.IS_PORTRAIT, IssuesTable.IS_LANDSCAPE, IssuesTable.NO_OF_SUPPLEMENTS,
			IssuesTable.ADV_PAGES, IssuesTable.IS_MAGFLY, IssuesTable.EDITION_PUBLISHED, IssuesTable.IS_PREVIEW,
			IssuesTable.IS_SHARING, IssuesTable.IS_SPECIAL_ISSUE, IssuesTable.EDITION_HIGH_RES,
			IssuesTable.EDITION_DESCRIPTION, IssuesTable.DIFFER_PRICE};

	/**
	 * Stays null until open() runs; every method except the constructor and onCreate dereferences
	 * it.
	 */
	private SQLiteDatabase mDb;
	/**
	 * One Gson instance, shared by all the row and model conversions below.
	 */
	private Gson mGson = new Gson();

	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * getWritableDatabase creates the file and runs onCreate on the first call. Returning this
	 * allows new DbHelper(context).open() in a single expression.
	 */
	public DbHelper open() {
		mDb = getWritableDatabase();
		return this;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Unique on the magazine id. Because CONFLICT_REPLACE deletes the old row before
		// inserting, a later replace that sets only some columns, as insertMagazineData does,
		// leaves the other columns NULL.
		create(db, T_MAGAZINES, "UNIQUE(" + GetMagazines.MAG_MID + ")", GetMagazines.MAG_MID,
				GetMagazines.MAG_AND_LST_MAG_IMG, GetMagazines.MAG_AGE_RATE, GetMagazines.MAG_STATUS,
				GetMagazines.MAG_LASTUPDDATE, GetMagazines.MAG_MAG_ISS_VER, GetMagazines.MAG_AND_FRST_ISS_DATE,
				GetMagazines.MAG_AND_LST_ISS_DATE, GetMagazines.MAG_AND_LST_ISS_ID, GetMagazines.MAG_MAG_NAME,
				GetMagazines.MAG_MAG_CDN_VER, GetMagazines.MAG_META_VER, GetMagazines.MAG_MAG_VER, GetMagazines.MAG_TPC,
				GetMagazines.EVROREX_GOLD, GetMagazines.MAG_LANG);
		// One row per user and subscription id, so syncing the same subscription again replaces
		// its row instead of duplicating it.
		create(db, T_SUBSCRIPTION, "UNIQUE(uid, id)", GetSubscription.UID, GetSubscription.MID, GetSubscription.ID,
				GetSubscription.SD, GetSubscription.ED, GetSubscription.AD);
		create(db, T_PURCHASE, "UNIQUE(uid, iss_id)", GetPurchase.UID, GetPurchase.MID, GetPurchase.ISS_ID,
				GetPurchase.AD);
		create(db, T_BOOKMARKS, "UNIQUE(uid, id)", BOOKMARK_COLUMNS);
		// The extra argument adds the status column rather than a constraint, so every insert into
		// BookmarkSub adds a new row.
		create(db, T_BOOKMARK_SUB, STATUS + " TEXT", BOOKMARK_COLUMNS);
		// No constraint; insert_Banners empties the table before it writes, so it holds only the
		// latest list.
		create(db, T_BANNERS, null, GetBanners.BANNER_ID, GetBanners.IMAGE, GetBanners.END_DATE,
				GetBanners.START_DATE, GetBanners.ORD, GetBanners.UNIT_ID, GetBanners.AGE_RATING, GetBanners.DEVICE,
				GetBanners.TYPE);
		// No key; insert_UserDetails keeps this table at a single row by updating before it
		// inserts.
		create(db, T_USER, null, GetUserDetails.USR_EMAIL, GetUserDetails.USR_F_NAME, GetUserDetails.USR_IMG,
				GetUserDetails.LIB_USR_ID, GetUserDetails.USER_ID, GetUserDetails.UUID, GetUserDetails.AGE_RATING,
				GetUserDetails.IS_FB_USR, GetUserDetails.COUNTRY_CODE, GetUserDetails.KEY_ID,
				GetUserDetails.FAV_LST_AD_DT, GetUserDetails.UPDATE_MAGAZINES_FOR_CATEGORY,
				GetUserDetails.MAG_LST_AD_DT, GetUserDetails.LAST_SYNC_TIME, GetUserDetails.BOOKMARK_LST_AD_DT,
				GetUserDetails.SUB_LST_AD_DT, GetUserDetails.PUR_LST_AD_DT, GetUserDetails.MAG_GOLD_LST_AD_DT,
				GetUserDetails.STORE_ID, GetUserDetails.FB_GRAPH_ID, GetUserDetails.UPDATE_MAG_BANNER_CAT,
				GetUserDetails.IS_PUBLISHER);
		create(db, T_ARTICLES, null, Article_Table.TITLE, Article_Table.DESC, Article_Table.URL,
				Article_Table.CATEGORYID, Article_Table.AUTHOR, Article_Table.DATE, Article_Table.THUMB,
				Article_Table.FORMAT);
		create(db, T_CATEGORIES, null, Feed_Category_Table.CATEGORYNAME, Feed_Category_Table.CATEGORYID,
				Feed_Category_Table.SUBCATEGORY);
		create(db, T_SEI, "UNIQUE(" + GetMagazineSei.EDITION_ID + ")", GetMagazineSei.ID,
				GetMagazineSei.EDITION_ID, GetMagazineSei.SEI_FP, GetMagazineSei.SEI_PW);
		create(db, T_ON_MY_DEVICE, "UNIQUE(" + OnMyDeviceTable.EDITION_ID + ")", OnMyDeviceTable.ITEM_ID,
				OnMyDeviceTable.EDITION_ID, OnMyDeviceTable.MAGAZINE_ID, OnMyDeviceTable.EDITION_NAME,
				OnMyDeviceTable.MAGAZINE_NAME, OnMyDeviceTable.FORMAT_TYPE, OnMyDeviceTable.LASTREAD,
				OnMyDeviceTable.DOWNLOADTYPE, OnMyDeviceTable.LASTREADMILLISEC, OnMyDeviceTable.BOOKAUTHOR);
		create(db, T_FORMATS, null, FormatsTable.EDITION_ID, FormatsTable.MAGAZINE_ID, FormatsTable.ITEM_ID,
				FormatsTable.FORMAT_TYPE, FormatsTable.PATH, FormatsTable.PREVIEW, FormatsTable.MIN_VERSION,
				FormatsTable.VERSION, FormatsTable.ENC_PWD, FormatsTable.IS_SEI, FormatsTable.IS_S3,
				FormatsTable.BUCKET_NAME, FormatsTable.NO_OF_PAGES, FormatsTable.IS_RHT_LFT, FormatsTable.PREVIEW_PATH);
		create(db, T_DOWNLOADING, "UNIQUE(" + DownloadProgressTable.EDITION_ID + ")",
				DownloadProgressTable.EDITION_ID, DownloadProgressTable.ITEMID, DownloadProgressTable.MAGAZINE_ID,
				DownloadProgressTable.URL, DownloadProgressTable.FORMATTYPE);
		create(db, T_ISSUE_VERSION, "UNIQUE(" + IssueVersionTable.MAGAZINE_ID + ")", IssueVersionTable.MAGAZINE_ID,
				IssueVersionTable.ISSUE_VERSION);
		create(db, T_PERCENTAGE, "UNIQUE(" + IssueDownloadPercentage.EDITION_ID + ")",
				IssueDownloadPercentage.MAGAZINE_ID, IssueDownloadPercentage.EDITION_ID,
				IssueDownloadPercentage.ITEM_ID, IssueDownloadPercentage.DOWNLOAD_PER);
		create(db, T_FOREX, null, ForexRate.CUR_CODE, ForexRate.CC, ForexRate.TIME, ForexRate.CDR, ForexRate.DCR);
		// Both issue tables are unique per magazine and edition, so writeIssues replaces an
		// edition that is already stored.
		create(db, T_PUB_ISSUES, "UNIQUE(magazineId, editionId)", ISSUE_COLUMNS);
		create(db, T_ISSUES, "UNIQUE(magazineId, editionId)", ISSUE_COLUMNS);
		create(db, T_META, "UNIQUE(" + MetaData.MAGAZINE_ID + ")", MetaData.MAGAZINE_ID, MetaData.MAGAZINE_NAME,
				MetaData.MAG_NOTES, MetaData.IS_COUPON_AVAILABLE, MetaData.IS_SPECIAL_ISSUE_AVAILABLE,
				MetaData.IS_SUBSCRIPTION_AVAILABLE, MetaData.PUBLISHER_NAME, MetaData.COUNTRY, MetaData.IS_PUBLISHER,
				MetaData.META_VERSION_NUMBER, MetaData.MAG_DESCRIPTION, MetaData.MAG_LANGUAGE, MetaData.NEWS_FEEDID);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Builds, for example, create(db, "T", "UNIQUE(a)", "a", "b") into CREATE TABLE T ("a" TEXT,
	 * "b" TEXT, UNIQUE(a)). The double quotes let column names that are SQL keywords through.
	 * extra is appended after the columns, so it can be a table constraint or one more column
	 * definition.
	 */
	private void create(SQLiteDatabase db, String table, String extra, String... columns) {
		StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (");
		for (int i = 0; i < columns.length; i++)
			sql.append(i == 0 ? "" : ", ").append('"').append(columns[i]).append("\" TEXT");
		if (extra != null)
			sql.append(", ").append(extra);
		db.execSQL(sql.append(")").toString());
	}

	// ---- row <-> model through Gson (field names equal column names)

	private ContentValues values(Object model) {
		// Only JSON primitives are copied, and numbers and booleans are stored as their string
		// form. Nested objects, lists and null fields (Gson leaves nulls out by default) never
		// become columns, so callers put those in themselves.
		ContentValues cv = new ContentValues();
		for (Map.Entry<String, JsonElement> e : mGson.toJsonTree(model).getAsJsonObject().entrySet())
			if (e.getValue().isJsonPrimitive())
				cv.put(e.getKey(), e.getValue().getAsString());
		return cv;
	}

	/**
	 * Every column becomes a string property named after the column, and a NULL column becomes
	 * JSON null. Gson then fills only the model fields whose names match.
	 */
	private JsonObject row(Cursor c) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < c.getColumnCount(); i++)
			o.addProperty(c.getColumnName(i), c.getString(i));
		return o;
	}

	/**
	 * Consumes the cursor from its current position to the end and closes it, so the caller must
	 * not use the cursor afterwards.
	 */
	private <T> ArrayList<T> list(Cursor c, Class<T> type) {
		ArrayList<T> list = new ArrayList<T>();
		while (c.moveToNext())
			list.add(mGson.fromJson(row(c), type));
		c.close();
		return list;
	}

	/**
	 * Selects all columns in no guaranteed order. With a null selection the varargs array is empty
	 * and every row is returned.
	 */
	private Cursor query(String table, String selection, String... args) {
		return mDb.query(table, null, selection, args, null, null, null);
	}

	/**
	 * NULL becomes "", so callers can compare with "" without a null check.
	 */
	private static String str(Cursor c, String column) {
		String value = c.getString(c.getColumnIndex(column));
		return value == null ? "" : value;
	}

	/**
	 * On a UNIQUE clash SQLite deletes the existing row and inserts the new one. In tables without
	 * a constraint this is a plain insert.
	 */
	private void replace(String table, ContentValues cv) {
		mDb.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	// ---- user

	public UserDetails getUserDetails() {
		// Defaults that the caller receives when the user table has no row.
		UserDetails user = new UserDetails();
		user.setIsPublisher("0");
		user.setCountry_Code("");
		// A null selection reads the whole table, and only the first row is used.
		Cursor c = query(T_USER, null);
		if (c.moveToFirst()) {
			user.setUserID(c.getString(c.getColumnIndex(GetUserDetails.USER_ID)));
			user.setUuID(c.getString(c.getColumnIndex(GetUserDetails.UUID)));
			user.setEmail(c.getString(c.getColumnIndex(GetUserDetails.USR_EMAIL)));
			user.setName(c.getString(c.getColumnIndex(GetUserDetails.USR_F_NAME)));
			user.setStore_id(c.getString(c.getColumnIndex(GetUserDetails.STORE_ID)));
			user.setCountry_Code(str(c, GetUserDetails.COUNTRY_CODE));
			// An empty or NULL publisher column keeps the default "0".
			if (!str(c, GetUserDetails.IS_PUBLISHER).equals(""))
				user.setIsPublisher(str(c, GetUserDetails.IS_PUBLISHER));
		}
		c.close();
		return user;
	}

	/** Updates the single user row with the given columns, inserting it the first time. */
	public void insert_UserDetails(ContentValues values) {
		// A null where clause updates every row. The insert runs only when nothing was updated,
		// which happens only while the table is empty.
		if (mDb.update(T_USER, values, null, null) == 0)
			mDb.insert(T_USER, null, values);
	}

	// ---- purchases, subscriptions, bookmarks

	public ArrayList<String> getPurchasedIssue(String uuid, String magId) {
		ArrayList<String> ids = new ArrayList<String>();
		// Collects the issue id of each purchase by this user for this magazine; a NULL id is
		// added as "".
		Cursor c = query(T_PURCHASE, GetPurchase.UID + "=? AND " + GetPurchase.MID + "=?", uuid, magId);
		while (c.moveToNext())
			ids.add(str(c, GetPurchase.ISS_ID));
		c.close();
		return ids;
	}

	public ArrayList<GetSubscriptionDates> getSubscriptionDates(String uuid, String magId) {
		ArrayList<GetSubscriptionDates> dates = new ArrayList<GetSubscriptionDates>();
		Cursor c = query(T_SUBSCRIPTION, GetSubscription.UID + "=? AND " + GetSubscription.MID + "=?", uuid, magId);
		while (c.moveToNext())
			dates.add(new GetSubscriptionDates(Long.valueOf(str(c, GetSubscription.SD)),
					Long.valueOf(str(c, GetSubscription.ED))));
		c.close();
		return dates;
	}

	public void insert_Purchase_Magazines(ArrayList<PurchasedMagazine> list) {
		for (PurchasedMagazine p : list)
			replace(T_PURCHASE, values(p));
	}

	public void insert_Subscribed_Magazines(ArrayList<SubscribedMagazines> list) {
		for (SubscribedMagazines s : list)
			replace(T_SUBSCRIPTION, values(s));
	}

	public ArrayList<Bookmarks> getBookmarkSub(String uuid, String status) {
		// Rows come back through list, so columns map to Bookmarks fields by name.
		return list(query(T_BOOKMARK_SUB, GetBookmarks.UID + "=? AND " + STATUS + "=?", uuid, status),
				Bookmarks.class);
	}

	/** The user's bookmarks of one magazine. */
	public ArrayList<Bookmarks> getBookmarks(String uuid, String magId) {
		return list(query(T_BOOKMARKS, GetBookmarks.UID + "=? AND " + GetBookmarks.MID + "=?", uuid, magId),
				Bookmarks.class);
	}

	public void delete_BookmarkSubTable() {
		mDb.delete(T_BOOKMARK_SUB, null, null);
	}

	public void delete_BookmarkTable() {
		mDb.delete(T_BOOKMARKS, null, null);
	}

	/**
	 * Unique on user and bookmark id, so an existing bookmark is overwritten.
	 */
	public void insert_Bookmarks(ArrayList<Bookmarks> list) {
		for (Bookmarks b : list)
			replace(T_BOOKMARKS, values(b));
	}

	// ---- banners, forex

	public ArrayList<Banners> getBanners() {
		// ord is stored as TEXT, and the CAST sorts it as a number: "2" before "10", where text
		// order would give "10" before "2".
		return list(mDb.query(T_BANNERS, null, null, null, null, null, "CAST(" + GetBanners.ORD + " AS INTEGER)"),
				Banners.class);
	}

	public void insert_Banners(List<Banners> list, String magId) {
		// Deletes all rows before inserting, so the table holds exactly the given list and none of
		// the previous one.
		mDb.delete(T_BANNERS, null, null);
		for (Banners b : list)
			mDb.insert(T_BANNERS, null, values(b));
	}

	public ArrayList<Forex> getForex(String countryCode) {
		ArrayList<Forex> list = new ArrayList<Forex>();
		// Matches on the country code column; the CDR column is read into rate and DCR into dcr.
		Cursor c = query(T_FOREX, ForexRate.CC + "=?", countryCode);
		while (c.moveToNext()) {
			Forex f = new Forex();
			f.setCountryCode(str(c, ForexRate.CC));
			f.setCurrencyCode(str(c, ForexRate.CUR_CODE));
			f.setRate(str(c, ForexRate.CDR));
			f.setDcr(str(c, ForexRate.DCR));
			list.add(f);
		}
		c.close();
		return list;
	}

	/** Replaces all rates with the given ones. */
	public void insert_Forex(ArrayList<Forex> list, long time) {
		// Every inserted row gets the same TIME, the given time as decimal text; getForex does not
		// read it back.
		mDb.delete(T_FOREX, null, null);
		for (Forex f : list) {
			ContentValues cv = new ContentValues();
			cv.put(ForexRate.CC, f.getCountryCode());
			cv.put(ForexRate.CUR_CODE, f.getCurrencyCode());
			cv.put(ForexRate.CDR, f.getRate());
			cv.put(ForexRate.DCR, f.getDcr());
			cv.put(ForexRate.TIME, String.valueOf(time));
			mDb.insert(T_FOREX, null, cv);
		}
	}

	// ---- magazine versions and metadata

	public ArrayList<Magazines> getDynamoDbData(String magId) {
		ArrayList<Magazines> list = new ArrayList<Magazines>();
		// MAG_MID is unique, so the list has at most one element.
		Cursor c = query(T_MAGAZINES, GetMagazines.MAG_MID + "=?", magId);
		while (c.moveToNext()) {
			Magazines m = new Magazines();
			m.setMid(str(c, GetMagazines.MAG_MID));
			m.setMmv(str(c, GetMagazines.MAG_META_VER));
			m.setMiv(str(c, GetMagazines.MAG_MAG_ISS_VER));
			m.setAn_lid(str(c, GetMagazines.MAG_AND_LST_ISS_DATE));
			m.setAn_fid(str(c, GetMagazines.MAG_AND_FRST_ISS_DATE));
			m.setMcv(str(c, GetMagazines.MAG_MAG_CDN_VER));
			list.add(m);
		}
		c.close();
		return list;
	}

	public void insertMagazineData(String magId, ArrayList<Magazines> list) {
		for (Magazines m : list) {
			ContentValues cv = new ContentValues();
			// The row key is the magId parameter, not the model's own id. With a two-element list
			// the second replace overwrites the first, so only the last element's values remain.
			cv.put(GetMagazines.MAG_MID, magId);
			cv.put(GetMagazines.MAG_META_VER, m.getMmv());
			cv.put(GetMagazines.MAG_MAG_ISS_VER, m.getMiv());
			cv.put(GetMagazines.MAG_AND_LST_ISS_DATE, m.getAn_lid());
			cv.put(GetMagazines.MAG_AND_FRST_ISS_DATE, m.getAn_fid());
			cv.put(GetMagazines.MAG_MAG_CDN_VER, m.getMcv());
			replace(T_MAGAZINES, cv);
		}
	}

	/** The magazine's MetaData row joined with its GetMagazines row (empty strings where missing). */
	public ArrayList<getMagazineData> getMagMeta(String magId) {
		ArrayList<getMagazineData> list = new ArrayList<getMagazineData>();
		// LEFT JOIN, so a MetaData row without a matching GetMagazines row still produces one
		// entry, with "" in every magazine column.
		Cursor c = mDb.rawQuery("SELECT * FROM " + T_META + " m LEFT JOIN " + T_MAGAZINES + " g ON g."
				+ GetMagazines.MAG_MID + " = m." + MetaData.MAGAZINE_ID + " WHERE m." + MetaData.MAGAZINE_ID + " = ?",
				new String[]{magId});
		while (c.moveToNext()) {
			// When MetaData has no name, the name from GetMagazines is used instead.
			String name = str(c, MetaData.MAGAZINE_NAME);
			list.add(new getMagazineData(str(c, GetMagazines.MAG_AND_LST_MAG_IMG), str(c, GetMagazines.MAG_AGE_RATE),
					str(c, GetMagazines.MAG_STATUS), str(c, GetMagazines.MAG_LASTUPDDATE),
					str(c, GetMagazines.MAG_MAG_ISS_VER), str(c, GetMagazines.MAG_AND_FRST_ISS_DATE),
					str(c, GetMagazines.MAG_AND_LST_ISS_DATE), str(c, GetMagazines.MAG_AND_LST_ISS_ID),
					name.equals("") ? str(c, GetMagazines.MAG_MAG_NAME) : name, str(c, GetMagazines.MAG_MAG_CDN_VER),
					str(c, GetMagazines.MAG_MAG_VER), str(c, GetMagazines.MAG_META_VER),
					str(c, GetMagazines.EVROREX_GOLD), str(c, MetaData.MAG_DESCRIPTION), str(c, MetaData.MAG_NOTES),
					str(c, MetaData.IS_COUPON_AVAILABLE), str(c, MetaData.IS_SPECIAL_ISSUE_AVAILABLE),
					str(c, MetaData.PUBLISHER_NAME), str(c, MetaData.MAG_LANGUAGE), str(c, MetaData.COUNTRY),
					str(c, MetaData.META_VERSION_NUMBER), str(c, MetaData.IS_SUBSCRIPTION_AVAILABLE),
					str(c, MetaData.NEWS_FEEDID)));
		}
		c.close();
		return list;
	}

	public void insertMagazineMetaData(String magId, List<MagazineMetaData> list) {
		for (MagazineMetaData m : list) {
			// Fields come from the model through Gson. The magazine id is then overwritten with
			// magId, which is the UNIQUE key that replace matches on.
			ContentValues cv = values(m);
			cv.put(MetaData.MAGAZINE_ID, magId);
			replace(T_META, cv);
		}
	}

	// ---- issues

	/** Issues of the magazine (special or not; one edition when editionId is not empty), unsorted. */
	public ArrayList<Issues> getMagazineIssue(String magId, String itemId, String isSpecial, String editionId) {
		return readIssues(T_ISSUES, magId, itemId, isSpecial, editionId);
	}

	/**
	 * Same as getMagazineIssue, read from the publisher issue table.
	 */
	public ArrayList<Issues> getPubMagazineIssue(String magId, String itemId, String isSpecial, String editionId) {
		return readIssues(T_PUB_ISSUES, magId, itemId, isSpecial, editionId);
	}

	public void insertIssueDetails(String magId, String itemId, String isSpecial, List<Issues> list) {
		writeIssues(T_ISSUES, magId, itemId, isSpecial, list);
	}

	public void insertPublishersIssues(String magId, String itemId, String isSpecial, List<Issues> list) {
		// Same as insertIssueDetails, written to the publisher issue table.
		writeIssues(T_PUB_ISSUES, magId, itemId, isSpecial, list);
	}

	public void delete_IssueTable_Updation() {
		// Empties IssuesTable for every magazine, while deletePublisherIssueForUpdation removes
		// only one magazine's rows.
		mDb.delete(T_ISSUES, null, null);
	}

	public void deletePublisherIssueForUpdation(String magId) {
		mDb.delete(T_PUB_ISSUES, PublisherMagIssues.MAGAZINE_ID + "=?", new String[]{magId});
	}

	private ArrayList<Issues> readIssues(String table, String magId, String itemId, String isSpecial,
										 String editionId) {
		// All three values must match the stored text exactly; isSpecial is compared as a string.
		String where = IssuesTable.MAGAZINE_ID + "=? AND " + IssuesTable.ITEM_ID + "=? AND "
				+ IssuesTable.IS_SPECIAL_ISSUE + "=?";
		// in the order stored (the API's order, newest first), not the unique index's edition id order
		Cursor c = editionId.equals("") ? mDb.query(table, null, where, new String[]{magId, itemId, isSpecial}, null, null, "rowid")
				: query(table, where + " AND " + IssuesTable.EDITION_ID + "=?", magId, itemId, isSpecial, editionId);
		ArrayList<Issues> list = new ArrayList<Issues>();
		while (c.moveToNext()) {
			JsonObject o = row(c);
			// DIFFER_PRICE holds a JSON array as text. It is replaced with the parsed array so
			// that Gson can fill the price list; an empty or NULL value becomes "[]", which gives
			// an empty list.
			o.add(IssuesTable.DIFFER_PRICE, JsonParser.parseString(str(c, IssuesTable.DIFFER_PRICE).equals("") ? "[]"
					: str(c, IssuesTable.DIFFER_PRICE)));
			Issues issue = mGson.fromJson(o, Issues.class);
			// Formats are matched on edition id alone, the same key writeIssues uses to delete and
			// reinsert them.
			issue.setFormats(list(query(T_FORMATS, FormatsTable.EDITION_ID + "=?", issue.getEditionId()),
					Formats.class));
			// When the edition has no percentage row, the issue gets "0".
			Cursor p = query(T_PERCENTAGE, IssueDownloadPercentage.EDITION_ID + "=?", issue.getEditionId());
			issue.setDownnloadPercentage(p.moveToFirst() ? str(p, IssueDownloadPercentage.DOWNLOAD_PER) : "0");
			p.close();
			list.add(issue);
		}
		c.close();
		return list;
	}

	private void writeIssues(String table, String magId, String itemId, String isSpecial, List<Issues> list) {
		// All issues and their formats are committed together. If anything throws before
		// setTransactionSuccessful, endTransaction in finally rolls the whole batch back.
		mDb.beginTransaction();
		try {
			for (Issues issue : list) {
				// values drops the non-primitive fields, such as the formats and price lists; the
				// price list is added back as JSON below.
				ContentValues cv = values(issue);
				// The issue tables have no such column, so leaving this key in would make the
				// row's insert fail. Progress is kept in IssueDownloadPercentage instead.
				cv.remove("downloadPercentage");
				// The parameters override whatever the model carries, so the stored rows match the
				// filters that readIssues queries with.
				cv.put(IssuesTable.MAGAZINE_ID, magId);
				cv.put(IssuesTable.ITEM_ID, itemId);
				cv.put(IssuesTable.IS_SPECIAL_ISSUE, isSpecial);
				// Stored as JSON text; readIssues parses it back into a list.
				cv.put(IssuesTable.DIFFER_PRICE, mGson.toJson(issue.getDiffPrice()));
				replace(table, cv);
				// FormatsTable has no unique key, so the edition's old formats are deleted first;
				// without this, each rewrite would add duplicate rows.
				mDb.delete(T_FORMATS, FormatsTable.EDITION_ID + "=?", new String[]{issue.getEditionId()});
				for (Formats f : issue.getFormats()) {
					ContentValues fv = values(f);
					fv.put(FormatsTable.EDITION_ID, issue.getEditionId());
					fv.put(FormatsTable.MAGAZINE_ID, magId);
					fv.put(FormatsTable.ITEM_ID, itemId);
					mDb.insert(T_FORMATS, null, fv);
				}
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/** The stored issue version of the magazine, "0" when none. */
	public String getIssueVersion(String magId) {
		Cursor c = query(T_ISSUE_VERSION, IssueVersionTable.MAGAZINE_ID + "=?", magId);
		String version = c.moveToFirst() ? str(c, IssueVersionTable.ISSUE_VERSION) : "0";
		c.close();
		// A row whose version is NULL or empty also yields "0".
		return version.equals("") ? "0" : version;
	}

	public void insertissueVersion(String magId, String version) {
		ContentValues cv = new ContentValues();
		cv.put(IssueVersionTable.MAGAZINE_ID, magId);
		cv.put(IssueVersionTable.ISSUE_VERSION, version);
		// Unique on magazine id, so one version row per magazine.
		replace(T_ISSUE_VERSION, cv);
	}

	// ---- downloads, on my device, download percentage

	public ArrayList<DownloadingList> getDownloadingList() {
		// Mapped by column name through list into DownloadingList fields.
		return list(query(T_DOWNLOADING, null), DownloadingList.class);
	}

	/** Adds (or replaces) the edition's DownloadProgressTable row. */
	public void insertDownloading(String editionId, String itemId, String magId, String url, String formatType) {
		ContentValues cv = new ContentValues();
		cv.put(DownloadProgressTable.EDITION_ID, editionId);
		cv.put(DownloadProgressTable.ITEMID, itemId);
		cv.put(DownloadProgressTable.MAGAZINE_ID, magId);
		cv.put(DownloadProgressTable.URL, url);
		cv.put(DownloadProgressTable.FORMATTYPE, formatType);
		// Unique on edition id, so starting the same edition again replaces its row.
		replace(T_DOWNLOADING, cv);
	}

	public void removeDownloading(String editionId) {
		mDb.delete(T_DOWNLOADING, DownloadProgressTable.EDITION_ID + "=?", new String[]{editionId});
	}

	public void insertOnMyDev(String magId, String editionId, String itemId, String lastRead, String editionName,
							  String magName, String formatType, String lastReadMillis, String bookAuthor,
							  String downloadType) {
		ContentValues cv = new ContentValues();
		cv.put(OnMyDeviceTable.MAGAZINE_ID, magId);
		cv.put(OnMyDeviceTable.EDITION_ID, editionId);
		cv.put(OnMyDeviceTable.ITEM_ID, itemId);
		cv.put(OnMyDeviceTable.LASTREAD, lastRead);
		cv.put(OnMyDeviceTable.EDITION_NAME, editionName);
		cv.put(OnMyDeviceTable.MAGAZINE_NAME, magName);
		cv.put(OnMyDeviceTable.FORMAT_TYPE, formatType);
		cv.put(OnMyDeviceTable.LASTREADMILLISEC, lastReadMillis);
		cv.put(OnMyDeviceTable.BOOKAUTHOR, bookAuthor);
		cv.put(OnMyDeviceTable.DOWNLOADTYPE, downloadType);
		// Unique on edition id; storing an edition again overwrites every column of its row.
		replace(T_ON_MY_DEVICE, cv);
	}

	/** Edition ids of the OnMyDeviceTable rows, most recently read first. */
	public ArrayList<String> getOnMyDevEditionIds() {
		ArrayList<String> ids = new ArrayList<String>();
		// The CAST gives numeric order; NULL or "" casts to 0, so rows without a read time come
		// last.
		Cursor c = mDb.query(T_ON_MY_DEVICE, null, null, null, null, null,
				"CAST(" + OnMyDeviceTable.LASTREADMILLISEC + " AS INTEGER) DESC");
		while (c.moveToNext())
			ids.add(str(c, OnMyDeviceTable.EDITION_ID));
		c.close();
		return ids;
	}

	public void removeOnMyDevRow(String editionId) {
		mDb.delete(T_ON_MY_DEVICE, OnMyDeviceTable.EDITION_ID + "=?", new String[]{editionId});
	}

	/** The edition's stored download percentage, "0" when none. */
	public String getIssuePercentage(String editionId) {
		Cursor c = query(T_PERCENTAGE, IssueDownloadPercentage.EDITION_ID + "=?", editionId);
		String percent = c.moveToFirst() ? str(c, IssueDownloadPercentage.DOWNLOAD_PER) : "0";
		c.close();
		return percent;
	}

	public void updateIsuuePercentage(String magId, String editionId, String itemId, String percent, String unused) {
		ContentValues cv = new ContentValues();
		cv.put(IssueDownloadPercentage.MAGAZINE_ID, magId);
		cv.put(IssueDownloadPercentage.EDITION_ID, editionId);
		cv.put(IssueDownloadPercentage.ITEM_ID, itemId);
		cv.put(IssueDownloadPercentage.DOWNLOAD_PER, percent);
		// Unique on edition id, so each edition keeps only its latest percentage, which readIssues
		// and getIssuePercentage read.
		replace(T_PERCENTAGE, cv);
	}

	// ---- SEI

	public boolean checkIfseiExist(String editionId) {
		Cursor c = query(T_SEI, GetMagazineSei.EDITION_ID + "=?", editionId);
		// Any row for the edition counts as existing.
		boolean exists = c.getCount() > 0;
		c.close();
		return exists;
	}

	public ArrayList<GetMagazineSeiSample> getMagazineSei(String editionId) {
		ArrayList<GetMagazineSeiSample> list = new ArrayList<GetMagazineSeiSample>();
		Cursor c = query(T_SEI, GetMagazineSei.EDITION_ID + "=?", editionId);
		while (c.moveToNext())
			list.add(new GetMagazineSeiSample(str(c, GetMagazineSei.SEI_FP), str(c, GetMagazineSei.SEI_PW)));
		c.close();
		return list;
	}

	public void insertMagazineSei(String editionId, String seiFp, String seiPw) {
		ContentValues cv = new ContentValues();
		// The edition id fills both columns; the UNIQUE constraint is on EDITION_ID.
		cv.put(GetMagazineSei.ID, editionId);
		cv.put(GetMagazineSei.EDITION_ID, editionId);
		cv.put(GetMagazineSei.SEI_FP, seiFp);
		cv.put(GetMagazineSei.SEI_PW, seiPw);
		replace(T_SEI, cv);
	}

	// ---- live news

	public ArrayList<GetArticles> getArticles(String categoryId) {
		ArrayList<GetArticles> list = new ArrayList<GetArticles>();
		Cursor c = query(T_ARTICLES, Article_Table.CATEGORYID + "=?", categoryId);
		while (c.moveToNext()) {
			JsonObject o = row(c);
			// Moves the value from the column's property to a property named "URL", the name
			// GetArticles is filled from; insertArticles does the reverse.
			o.add("URL", o.remove(Article_Table.URL));
			list.add(mGson.fromJson(o, GetArticles.class));
		}
		c.close();
		return list;
	}

	public void deleteArticles(String categoryId) {
		mDb.delete(T_ARTICLES, Article_Table.CATEGORYID + "=?", new String[]{categoryId});
	}

	public void insertArticles(String categoryId, GetArticles article) {
		ContentValues cv = values(article);
		// Drops the model's "URL" key and stores the value under the table's column name instead.
		cv.remove("URL");
		cv.put(Article_Table.URL, article.getURL());
		// "desc" is an SQL keyword: the insert names it quoted
		cv.remove(Article_Table.DESC);
		cv.put("\"" + Article_Table.DESC + "\"", article.getDesc());
		cv.put(Article_Table.CATEGORYID, categoryId);
		mDb.insert(T_ARTICLES, null, cv);
	}

	public ArrayList<GetCategoriesFeed> getCategories() {
		ArrayList<GetCategoriesFeed> list = new ArrayList<GetCategoriesFeed>();
		Cursor c = query(T_CATEGORIES, null);
		while (c.moveToNext()) {
			GetCategoriesFeed feed = new GetCategoriesFeed();
			feed.setCategoryName(str(c, Feed_Category_Table.CATEGORYNAME));
			feed.setCategoryId(str(c, Feed_Category_Table.CATEGORYID));
			// SUBCATEGORY holds a JSON array as text. Gson returns null for "", and in that case
			// the feed keeps its own sub-category value.
			ArrayList<GetSubCategories> subs = mGson.fromJson(str(c, Feed_Category_Table.SUBCATEGORY),
					new TypeToken<ArrayList<GetSubCategories>>() {
					}.getType());
			if (subs != null)
				feed.setSubCategoryArray(subs);
			list.add(feed);
		}
		c.close();
		return list;
	}

	public void deleteCategory() {
		mDb.delete(T_CATEGORIES, null, null);
	}

	public void insertCategory(GetCategoriesFeed feed) {
		ContentValues cv = new ContentValues();
		cv.put(Feed_Category_Table.CATEGORYNAME, feed.getCategoryName());
		cv.put(Feed_Category_Table.CATEGORYID, feed.getCategoryId());
		// Stored as JSON text, which getCategories parses back with a TypeToken.
		cv.put(Feed_Category_Table.SUBCATEGORY, mGson.toJson(feed.getSubCategoryArray()));
		mDb.insert(T_CATEGORIES, null, cv);
	}
}
