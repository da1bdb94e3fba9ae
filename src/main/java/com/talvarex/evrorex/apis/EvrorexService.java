/*
 * Builds Retrofit proxies of ApiServices, with one factory per server area. Every factory follows
 * the same steps: it registers ArrayAdapterFactory in a Gson, wraps that Gson in a GsonConverter,
 * adds an OkClient for HTTP, and fixes a RestAdapter to one endpoint. Only the endpoint differs
 * between factories. Nothing is cached, so each call creates new objects. The factory a caller
 * picks decides the host and path prefix to which every ApiServices path is appended.
 */
package com.talvarex.evrorex.apis;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class EvrorexService {
    public static ApiServices getCloudFrontServices(Context context) {

        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new ArrayAdapterFactory())
                .create();
        // Retrofit 1 appends a method's path to this endpoint, so getForexRates on this proxy
        // requests the endpoint followed by /getNsCurrencyRate.php.
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint("https://cdn.newsstand-app.example/services/mobile/v4/newsstand")
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient())
                .build();
        return adapter.create(ApiServices.class);
    }

    public static ApiServices getCloudServices(Context context) {

        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new ArrayAdapterFactory())
                .create();
        // This factory shares its host with the remaining factories, which differ only in the last
        // path segment: cl here, then newsstand, pdo, ad and nl/gfp.
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint("https://services.newsstand-app.example/services/mobile/v4/cl")
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient())
                .build();
        return adapter.create(ApiServices.class);
    }

    public static ApiServices getNormalServices(Context context) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new ArrayAdapterFactory())
                .create();
        // Uses the same newsstand suffix as getCloudFrontServices, but on the services host rather
        // than the host used there.
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint("https://services.newsstand-app.example/services/mobile/v4/newsstand")
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient())
                .build();
        return adapter.create(ApiServices.class);
    }

    public static ApiServices getOldServices(Context context) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new ArrayAdapterFactory())
                .create();
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint("https://services.newsstand-app.example/services/mobile/v4/pdo")
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient())
                .build();
        return adapter.create(ApiServices.class);
    }

    public static ApiServices getAdServices(Context context) {

        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new ArrayAdapterFactory())
                .create();
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint("https://services.newsstand-app.example/services/mobile/v4/ad")
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient())
                .build();
        return adapter.create(ApiServices.class);
    }

    public static ApiServices getFamilySharingServices(Context context) {

        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new ArrayAdapterFactory())
                .create();
        // nl/gfp is two segments, so paths here resolve one level deeper than in the other
        // factories.
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint("https://services.newsstand-app.example/services/mobile/v4/nl/gfp")
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient())
                .build();
        return adapter.create(ApiServices.class);
    }
}
