/*
 * Declares the one GET endpoint: each call passes its full URL, and the map becomes the query
 * string.
 */
package com.pelnenia.pelnenia.api;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.Map;

public interface ApiService {

    @GET
    Call<JsonElement> fetch(@Url String url, @QueryMap Map<String, String> options);

}
