/*
 * Reads and writes the app's records in DynamoDB tables through a lazily built client that uses
 * Cognito credentials in the EU West 1 region. Each public method builds string attribute maps
 * with key and put, sends one request, and maps the returned attributes back onto model objects
 * with value. A client exception is logged as a warning and then reads as no item, an empty list
 * or a skipped write, so callers cannot tell a failure from an absent record.
 */
package com.talvarex.evrorex.amazon;

import android.content.Context;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.DeleteItemRequest;
import com.amazonaws.services.dynamodbv2.model.GetItemRequest;
import com.amazonaws.services.dynamodbv2.model.PutItemRequest;
import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.garvalix.model.Bookmarks;
import com.garvalix.model.Magazines;
import com.garvalix.model.PurchasedMagazine;
import com.garvalix.model.SubscribedMagazines;
import com.garvalix.utils.Values;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The magazine's versions, the user's purchases, subscriptions and bookmarks, and the push tokens,
 * kept in DynamoDB tables (all attributes strings). Each method makes one request; a failed request
 * is logged and reads as nothing found.
 */
public class DynamoDB {
    private static final String TAG = "DynamoDB";

    private Context mContext;
    private AmazonDynamoDBClient client;
    /**
     * Supplies the three values passed to the Cognito credentials provider in getInstance.
     */
    private Values valuesObj = null;

    public DynamoDB(Context pContext) {
        mContext = pContext;
        valuesObj = Values.getInstance();
    }

    /**
     * Builds the client on first call, with Cognito credentials, and reuses it afterwards.
     */
    private synchronized AmazonDynamoDBClient getInstance() {
        // The check and the assignment both run under the object's lock, so concurrent first calls
        // build only one client.
        if (client == null) {
            CognitoCachingCredentialsProvider credentialsProvider = new
                    CognitoCachingCredentialsProvider(mContext,
                    valuesObj.jGetKey_K_A(),
                    valuesObj.jGetKey_K_B(),
                    valuesObj.jGetKey_K_C(), null, Regions.EU_WEST_1);
            client = new AmazonDynamoDBClient(credentialsProvider);
            // Points the client at the EU West 1 endpoint. The region given to the provider above
            // governs only the credentials.
            client.setRegion(Region.getRegion(Regions.EU_WEST_1));
        }
        return client;
    }

    /**
     * The magazine's version row (empty when there is none).
     */
    public ArrayList<Magazines> getMagazines(String magId) {
        ArrayList<Magazines> list = new ArrayList<Magazines>();
        // A missing item and a failed request both give null, so both give an empty list. At most
        // one row is returned.
        Map<String, AttributeValue> item = getItem("Magazines", key("mid", magId));
        if (item != null) {
            Magazines magazine = new Magazines();
            magazine.setMid(magId);
            // Absent attributes become "", never null.
            magazine.setMmv(value(item, "mmv"));
            magazine.setMiv(value(item, "miv"));
            magazine.setAn_lid(value(item, "an_lid"));
            magazine.setAn_fid(value(item, "an_fid"));
            magazine.setMcv(value(item, "mcv"));
            list.add(magazine);
        }
        return list;
    }

    public void insertToken(String magId, String country, String appVersion, String gcmRegId, String userId,
                            String androidId, String isSubscribed) {
        // Null fields are left out of the item instead of being sent. A null registration id
        // leaves the item without that key.
        Map<String, AttributeValue> item = key("reg_id", gcmRegId);
        put(item, "mid", magId);
        put(item, "country", country);
        put(item, "app_version", appVersion);
        put(item, "user_id", userId);
        put(item, "android_id", androidId);
        put(item, "is_subscribed", isSubscribed);
        putItem("Tokens", item);
    }

    /**
     * The user's purchases added after lastAd.
     */
    public ArrayList<PurchasedMagazine> getPurchasedMagazines(String uuid, String lastAd) {
        ArrayList<PurchasedMagazine> list = new ArrayList<PurchasedMagazine>();
        // The filter compares lastAd with "ad" as strings, so lastAd must use the same format as
        // the stored values for "after" to hold.
        for (Map<String, AttributeValue> item : query("Purchases", uuid, lastAd)) {
            PurchasedMagazine purchase = new PurchasedMagazine();
            // The uid comes from the argument, not from the item.
            purchase.setUid(uuid);
            purchase.setMid(value(item, "mid"));
            purchase.setIss_id(value(item, "iss_id"));
            purchase.setAd(value(item, "ad"));
            list.add(purchase);
        }
        return list;
    }

    /**
     * The user's subscriptions added after lastAd.
     */
    public ArrayList<SubscribedMagazines> getSubscribedMagazines(String uuid, String lastAd) {
        ArrayList<SubscribedMagazines> list = new ArrayList<SubscribedMagazines>();
        for (Map<String, AttributeValue> item : query("Subscriptions", uuid, lastAd)) {
            SubscribedMagazines subscription = new SubscribedMagazines();
            subscription.setUid(uuid);
            subscription.setMid(value(item, "mid"));
            subscription.setId(value(item, "id"));
            subscription.setSd(value(item, "sd"));
            subscription.setEd(value(item, "ed"));
            subscription.setAd(value(item, "ad"));
            list.add(subscription);
        }
        return list;
    }

    public void insertBookmarks(String uuid, Bookmarks bookmark) {
        // Every bookmark field is written as a string attribute, and null fields are omitted.
        Map<String, AttributeValue> item = key("uid", uuid);
        put(item, "id", bookmark.getId());
        put(item, "mid", bookmark.getMid());
        put(item, "iss_id", bookmark.getIss_id());
        put(item, "tit", bookmark.getTit());
        put(item, "bt", bookmark.getBt());
        put(item, "pi", bookmark.getPi());
        put(item, "process", bookmark.getProcess());
        put(item, "it", bookmark.getIt());
        put(item, "ft", bookmark.getFt());
        put(item, "bp", bookmark.getBp());
        put(item, "bd", bookmark.getBd());
        putItem("Bookmarks", item);
    }

    public void insertBookmarkVersion(String uuid, String version) {
        Map<String, AttributeValue> item = key("uid", uuid);
        put(item, "ver", version);
        putItem("BookmarkVersions", item);
    }

    public void deleteBookmarks(String uuid, String id) {
        Map<String, AttributeValue> key = key("uid", uuid);
        // Deletes by uid plus id. A null id leaves id out of the key map.
        put(key, "id", id);
        try {
            getInstance().deleteItem(new DeleteItemRequest("Bookmarks", key));
        } catch (AmazonClientException e) {
            Log.w(TAG, "DeleteItem Bookmarks: " + e);
        }
    }

    public ArrayList<Bookmarks> getBookmarks(String uuid) {
        ArrayList<Bookmarks> list = new ArrayList<Bookmarks>();
        // A null lastAd applies no filter, so every bookmark of the user is returned.
        for (Map<String, AttributeValue> item : query("Bookmarks", uuid, null)) {
            Bookmarks bookmark = new Bookmarks();
            bookmark.setUid(uuid);
            bookmark.setId(value(item, "id"));
            bookmark.setMid(value(item, "mid"));
            bookmark.setIss_id(value(item, "iss_id"));
            bookmark.setTit(value(item, "tit"));
            bookmark.setBt(value(item, "bt"));
            bookmark.setPi(value(item, "pi"));
            bookmark.setProcess(value(item, "process"));
            bookmark.setIt(value(item, "it"));
            bookmark.setFt(value(item, "ft"));
            bookmark.setBp(value(item, "bp"));
            bookmark.setBd(value(item, "bd"));
            list.add(bookmark);
        }
        return list;
    }

    /**
     * The version of the user's bookmarks, "" when none is stored.
     */
    public String getBookmarkVersion(String uuid) {
        Map<String, AttributeValue> item = getItem("BookmarkVersions", key("uid", uuid));
        // A missing item and a failed request both read as "".
        return item == null ? "" : value(item, "ver");
    }

    private Map<String, AttributeValue> getItem(String table, Map<String, AttributeValue> key) {
        try {
            // The result's getItem is null when no item matches, so a miss also returns null.
            return getInstance().getItem(new GetItemRequest(table, key)).getItem();
        } catch (AmazonClientException e) {
            Log.w(TAG, "GetItem " + table + ": " + e);
            return null;
        }
    }

    private void putItem(String table, Map<String, AttributeValue> item) {
        try {
            getInstance().putItem(new PutItemRequest(table, item));
        } catch (AmazonClientException e) {
            Log.w(TAG, "PutItem " + table + ": " + e);
        }
    }

    /**
     * The items of the user, only those whose "ad" is after lastAd unless lastAd is null.
     */
    private List<Map<String, AttributeValue>> query(String table, String uuid, String lastAd) {
        // The key condition selects every item whose uid equals uuid.
        QueryRequest request = new QueryRequest(table).addKeyConditionsEntry("uid", condition(ComparisonOperator.EQ, uuid));
        if (lastAd != null) {
            // A query filter is applied after the items are read, so it narrows what is returned,
            // not what is read.
            request.addQueryFilterEntry("ad", condition(ComparisonOperator.GT, lastAd));
        }
        try {
            // Takes the items of this one response only, which DynamoDB caps at 1 MB of data read
            // per query call.
            return getInstance().query(request).getItems();
        } catch (AmazonClientException e) {
            Log.w(TAG, "Query " + table + ": " + e);
            return new ArrayList<Map<String, AttributeValue>>();
        }
    }

    private static Condition condition(ComparisonOperator operator, String value) {
        // Builds a condition with one string operand, the count that EQ and GT each take.
        return new Condition().withComparisonOperator(operator).withAttributeValueList(new AttributeValue(value));
    }

    /**
     * Starts a new mutable map with one attribute, and callers add more to it. A null value gives
     * an empty map.
     */
    private static Map<String, AttributeValue> key(String name, String value) {
        Map<String, AttributeValue> map = new HashMap<String, AttributeValue>();
        put(map, name, value);
        return map;
    }

    /**
     * Adds the string attribute, leaving out a null value.
     */
    private static void put(Map<String, AttributeValue> item, String name, String value) {
        if (value != null) {
            item.put(name, new AttributeValue(value));
        }
    }

    private static String value(Map<String, AttributeValue> item, String name) {
        AttributeValue attribute = item.get(name);
        // Missing attributes read as "". An attribute stored as a non-string type has no S value,
        // so getS returns null.
        return attribute == null ? "" : attribute.getS();
    }
}
