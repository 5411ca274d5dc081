/*
 * Builds a single Retrofit service for the JSON API, runs its requests, and reports each outcome
 * to an ApiCallback. The first getService call creates the instance and reads the API key and base
 * URL from app resources into static fields. buildUrl and getHeaders read those same fields, so
 * they return null-based values until getService has run once. Every request passes through an
 * interceptor that adds the key and build headers. enqueue maps success, HTTP error and transport
 * failure onto onSuccess or onError, and the two URL helpers split a URL into its path and its
 * query map.
 */
package com.pelnenia.pelnenia.api;

import android.net.Uri;
import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.AppDelegate;
import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.GsonConverterFactory;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class ApiClient {

    private ApiService service;

    private static ApiClient instance;

    /**
     * Static and set by the constructor, so the static helpers below share them with the instance.
     */
    private static String apiKey;
    private static String baseUrl;

    private ApiClient() {
        apiKey = AppDelegate.getAppContext().getString(R.string.api_key);
        baseUrl = AppDelegate.getAppContext().getString(R.string.api_url);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(logging);

        // Added after the logging interceptor, so each outgoing request gets both headers here
        // before proceeding; getHeaders returns the same pair.
        builder.interceptors().add(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();

                // add important header data to all requests
                requestBuilder.addHeader("x-api-key", apiKey);
                requestBuilder.addHeader("x-app-build-android", String.valueOf(1163));

                return chain.proceed(requestBuilder.build());
            }
        });

        Retrofit retrofit = new Retrofit.Builder()
                .client(builder.build())
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        this.service = retrofit.create(ApiService.class);
    }

    /**
     * Creates the one instance lazily on the first call; later calls reuse its service.
     */
    public static ApiService getService() {
        if (instance == null) {
            instance = new ApiClient();
        }

        return instance.service;
    }

    public static String buildUrl(String path) {
        return baseUrl + path;
    }

    /**
     * A null url falls back to the base URL, and options become query parameters. The call is
     * returned so the caller can cancel it.
     */
    public static Call request(final String url, final Map<String, String> options, final ApiCallback callback) {
        final String useUrl = url == null ? baseUrl : url;
        Call<JsonElement> call = getService().fetch(useUrl, options);

        enqueue(call, callback);

        return call;
    }

    public static void enqueue(final Call<JsonElement> call, final ApiCallback callback) {
        call.enqueue(new Callback<JsonElement>() {

            @Override
            public void onResponse(Response<JsonElement> response) {
                // A non-2xx response delivers the raw error body and the HTTP status.
                if (response.isSuccess())
                    callback.onSuccess(response.body());
                else
                    callback.onError(response.errorBody(), response.code());
            }

            @Override
            public void onFailure(Throwable t) {
                // No callback fires when the message contains "cancel", or contains both "closed"
                // and "socket"; for example "Socket closed" is only logged. Any other failure
                // reports a null body with -1234 for a SocketTimeoutException and 0 otherwise.
                if ((t == null || t.getMessage() == null || !t.getMessage().toLowerCase().contains("cancel")) &&
                    (t == null || t.getMessage() == null || !t.getMessage().toLowerCase().contains("closed") || !t.getMessage().toLowerCase().contains("socket"))) {
                    if (t != null && t instanceof SocketTimeoutException) {
                        // request timed out
                        callback.onError(null, -1234);
                    } else {
                        // unknown error
                        callback.onError(null, 0);
                    }
                }
                Log.e("Error", "Throwable " + t.toString());
            }

        });
    }


    /**
     * Returns the Url without its query string
     */
    public static String stripQuery(String givenUrl) {
        String resultUrl = null;
        if (givenUrl != null) {
            if (givenUrl.contains("?")) {
                // Example: "feed?limit=5" gives "feed". A URL without "?" comes back unchanged,
                // and null stays null.
                resultUrl = givenUrl.substring(0, givenUrl.indexOf("?"));
            } else {
                resultUrl = givenUrl;
            }
        }
        return resultUrl;
    }


    /**
     * Returns Url query parameters
     */
    public static Map<String, String> parseQueryParams(String givenUrl) {
        Map<String, String> params = new HashMap<>();
        // Returns null, not an empty map, when there is no query string. For a repeated name, only
        // the value getQueryParameter returns is kept.
        if (givenUrl != null && givenUrl.contains("?")) {
            Uri thisUri = Uri.parse(givenUrl);

            // get url query parameters
            for (String param : thisUri.getQueryParameterNames()) {
                params.put(param, thisUri.getQueryParameter(param));
            }
        } else {
            params = null;
        }

        return params;
    }

    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-api-key", apiKey);

        headers.put("x-app-build-android", String.valueOf(1163));

        return headers;
    }

    /**
     * onError gets a null body for transport failures, with status -1234 for timeouts and 0
     * otherwise.
     */
    public interface ApiCallback {
        void onSuccess(JsonElement json);
        void onError(ResponseBody response, int statusCode);
    }
}
