/*
 * Declares the server calls the app makes: exchange rates, banners, issue lists, publisher
 * magazines, prices, metadata, purchase checks, store ids, recording subscriptions and purchases,
 * and sign-in. Each method maps to one GET script, and its annotated arguments become query
 * parameters. The declared return or callback type tells Gson how to decode the reply.
 */
package com.talvarex.evrorex.apis;

import com.garvalix.model.Banners;
import com.garvalix.model.Forex;
import com.garvalix.model.IsIssuePurchased;
import com.garvalix.model.IssueVersion;
import com.garvalix.model.MagazineMetaData;
import com.garvalix.model.PublisherOtherMagazine;
import com.garvalix.model.StoreID;
import com.garvalix.model.SubscriptionPrice;
import com.garvalix.model.UserDetails;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Retrofit 1 interface. Every method except getStoreId() is asynchronous and delivers its result
 * to the Callback. Paths are relative to the endpoint chosen in EvrorexService, so the same call
 * resolves to different hosts depending on the factory used.
 */
public interface ApiServices {

    @GET("/getNsCurrencyRate.php")
    void getForexRates(Callback<List<Forex>> callback);

    /**
     * Query names differ between calls (mid here, mag_id for issues), so each must match the
     * server script exactly; Retrofit 1 leaves a query parameter out of the URL when its value is
     * null.
     */
    @GET("/getNsBanners.php")
    void getBanners(@Query("mid") String mid, @Query("ispub") String isPub, @Query("device") String dev, Callback<List<Banners>> callback);

    /**
     * getIssues and getSpecialIssues take the same five parameters and differ only in the script
     * they call; both decode into a single IssueVersion rather than a list.
     */
    @GET("/getNsIssues.php")
    void getIssues(@Query("mag_id") String mag_id, @Query("frst_dt") String frst_dt, @Query("lst_dt") String lst_dt, @Query("mcv") String mcv, @Query("dev") String dev, Callback<IssueVersion> callback);

    @GET("/getNSPubIssues.php")
    void getPubIssues(@Query("mag_id") String mag_id, @Query("user_id") String user_id, Callback<IssueVersion> callback);

    @GET("/getNsSplIssues.php")
    void getSpecialIssues(@Query("mag_id") String mag_id, @Query("frst_dt") String frst_dt, @Query("lst_dt") String lst_dt, @Query("mcv") String mcv, @Query("dev") String dev, Callback<IssueVersion> callback);

    @GET("/getNsPubMag.php")
    void getPublisherOtherMagazine(@Query("mid") String mid, @Query("dev") String dev, Callback<List<PublisherOtherMagazine>> callback);

    @GET("/getNsSubscriptionPrice.php")
    void getSubscriptionPrice(@Query("mid") String mid, Callback<SubscriptionPrice> callback);

    @GET("/nSMagMeta.php")
    void getMagazineMetaData(@Query("mid") String mid, @Query("dev") String dev, @Query("mmv") String mmv, Callback<List<MagazineMetaData>> callback);

    /**
     * All eleven values are sent as strings in the query string, so the caller must format numeric
     * ids and flags such as is_publisher.
     */
    @GET("/nsIsPurchased.php")
    void getIsUserPurchased(@Query("item_id") String item_id,
                            @Query("user_id") String user_id,
                            @Query("mid") String mid,
                            @Query("issue_id") String issue_id,
                            @Query("lib_id") String lib_id,
                            @Query("is_publisher") String is_publisher,
                            @Query("udid") String udid,
                            @Query("device_name") String device_name,
                            @Query("os") String os,
                            @Query("downloadtype") String downloadtype,
                            @Query("token") String token,
                            Callback<List<IsIssuePurchased>> callback);

    /**
     * Runs on the calling thread and returns the decoded list directly; Retrofit 1 throws
     * RetrofitError on a network or conversion failure, and on Android this must not be called
     * from the main thread.
     */
    @GET("/getNsCc.php")
    List<StoreID> getStoreId();

    /**
     * Callback<Response> hands back the raw HTTP response without Gson conversion, so callers read
     * the body themselves.
     */
    @GET("/nsInsertSubAndroid.php")
    void insertSubscription(@Query("mag_id") String mag_id,
                            @Query("sub_dur") String sub_dur,
                            @Query("price") String price,
                            @Query("payment") String payment,
                            @Query("paymentval") String paymentval,
                            @Query("user_id") String userid,
                            @Query("reference") String reference,
                            @Query("mode") String mode,
                            Callback<Response> callback);

    /**
     * Uses the same raw Response callback as insertSubscription; only the issue id, user,
     * reference and mode are sent.
     */
    @GET("/nsInsertPurAndroid.php")
    void insertPurchase(@Query("iss_id") String issue_id, @Query("user_id") String user_id, @Query("reference") String reference,
                        @Query("mode") String mode, Callback<Response> callback);

    /**
     * Signs the user in. The answer holds the user on success and is empty on a refusal.
     */
    @GET("/nsLogin.php")
    void login(@Query("email") String email, @Query("password") String password, Callback<List<UserDetails>> callback);

}
