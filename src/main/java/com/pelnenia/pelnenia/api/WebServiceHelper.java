/*
 * Loads app settings and article lists through ApiClient and reports results to callbacks.
 * loadSettings flattens the nested settings JSON and stores it through Settings, then removes
 * stored rows that were not in the new load. It then sets byline and settingsLoaded and broadcasts
 * an update, and later article parsing uses that byline. Article loads take their URL from the
 * main-nav setting (search), the API base URL, or a given setting, merge query parameters, and
 * keep one in-flight call per kind in searchCall and tagsCall. Failures go through handleError,
 * which tells the callback only whether the request timed out; successes log timings to Analytics.
 */
package com.pelnenia.pelnenia.api;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import okhttp3.ResponseBody;

import com.quavonix.tasks.TaskRunner;
import com.quavonix.database.modelobjects.JsonModelSaver;
import com.pelnenia.pelnenia.AppDelegate;
import com.pelnenia.pelnenia.util2.Analytics;
import com.pelnenia.pelnenia.database.Article;
import com.pelnenia.pelnenia.database.modelobjects.Settings;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebServiceHelper {

    /**
     * Becomes true only after a successful settings load, once the callback has run.
     */
    public boolean settingsLoaded = false;
    /**
     * Holds the "mobile_byline" setting and stays null until settings load; it is passed to
     * Article.parseList for every article list.
     */
    public String byline = null;

    private static WebServiceHelper instance;
    /**
     * Holds the pending search request and is cleared in both of its callbacks, so a non-null
     * value means a search is still in flight.
     */
    private Call searchCall;
    /**
     * Plays the same role as searchCall for tag and setting loads, tracked separately so the two
     * kinds don't interfere.
     */
    private Call tagsCall;

    private WebServiceHelper() {
    }


    public static WebServiceHelper getInstance() {
        if (instance == null) {
            instance = new WebServiceHelper();
        }

        return instance;
    }

    /**
     * Logs only when there is an error body. didTimeout is true only for -1234, the code
     * ApiClient.enqueue reports for a SocketTimeoutException; HTTP errors and other failures
     * report false.
     */
    private void handleError(String tag, ResponseBody response, int statusCode, ResultCallback callback) {
        if (response != null) {
            Log.e("WebServiceHelper", tag + ": " + Integer.toString(statusCode) + " " + response);
        }

        boolean didTimeout = statusCode == -1234;

        if (callback != null) {
            callback.onResult(didTimeout);
        }
    }


    /**
     * Adds app_build_android with "?" or "&", depending on whether the endpoint already has a
     * query.
     */
    public String getSettingsUrl() {
        String url = getSettingsEndpoint();

        if (!url.contains("?")) {
            url += "?app_build_android=" + String.valueOf(1163);
        } else {
            url += "&app_build_android=" + String.valueOf(1163);
        }

        return url;
    }

    private String getSettingsEndpoint() {
        return ApiClient.buildUrl("settings");
    }

    public void loadSettings(final SettingsLoadCallback callback) {
        // start is taken before the request, so the logged timings include network time.
        final Date start = new Date();

        Map<String, String> options = new HashMap<>();
        options.put("app_build_android", String.valueOf(1163));

        ApiClient.enqueue(ApiClient.getService().fetch(getSettingsEndpoint(), options), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JsonElement json) {
                // finish marks when the response arrived, so logTimings can separate API time from
                // the processing that follows.
                final Date finish = new Date();

                // process the json into expected format
                JsonArray dataArray = new JsonArray();

                // Flattens [ { platform: { group: { setting: {...} } } } ] into a flat array of
                // setting objects, each tagged with its group name. The platform key is dropped
                // and any non-object node is skipped. Example:
                // [{"android":{"nav":{"main":{"url":"a"}}}}] yields
                // [{"url":"a","setting_group":"nav"}]. A non-array root leaves the array empty.
                if (json.isJsonArray()) {
                    // root is an array of data objects
                    for (JsonElement dataNode: json.getAsJsonArray()) {

                        if (dataNode.isJsonObject()) {
                            // each entry is a platform holding setting groups
                            for (Map.Entry<String, JsonElement> platformNode: dataNode.getAsJsonObject().entrySet()) {

                                if (platformNode.getValue().isJsonObject()) {
                                    // data is { "area of settings": {}, "another area": {}, ...etc }
                                    for (Map.Entry<String, JsonElement> settingGroup: platformNode.getValue().getAsJsonObject().entrySet()) {

                                        if (settingGroup.getValue().isJsonObject()) {
                                            // data is { "setting": { json stuff }, "setting 2": {}, ...etc }
                                            for (Map.Entry<String, JsonElement> setting: settingGroup.getValue().getAsJsonObject().entrySet()) {

                                                if (setting.getValue().isJsonObject()) {
                                                    JsonObject settingObject = setting.getValue().getAsJsonObject();

                                                    // add the setting group key
                                                    settingObject.addProperty("setting_group", settingGroup.getKey());

                                                    // save the object to the array
                                                    dataArray.add(settingObject);
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }


                // Everything below runs in the save completion, which receives the saved primary
                // keys, or null on failure.
                new Settings().loadArray(dataArray, null, new JsonModelSaver.Completion() {
                    @Override
                    public void onComplete(List<Object> saved) {
                        // A save that failed keeps the stored settings and reports the error
                        if (saved == null) {
                            // Status 0 makes handleError report didTimeout as false.
                            handleError("Load Settings", null, 0, callback);
                            return;
                        }

                        // Delete any stored settings that weren't part of this load
                        new Settings().deleteRows(new Settings().getPrimaryKey() + " NOT IN (" + join(saved) + ")");

                        // byline is set before the callback runs, so the callback already sees the
                        // new value.
                        byline = Settings.findUrlByKey("mobile_byline");

                        if (callback != null) {
                            callback.onSettingsLoaded();
                        }

                        // Set after the callback returns but before the broadcast, so broadcast
                        // receivers see it as true.
                        settingsLoaded = true;

                        // broadcast that the settings have been loaded
                        LocalBroadcastManager.getInstance(AppDelegate.getAppContext())
                                .sendBroadcast(new Intent("SettingsUpdatedNotification"));

                        logTimings("Load Settings", start, finish);
                    }
                });
            }

            @Override
            public void onError(ResponseBody response, int statusCode) {
                handleError("Load Settings", response, statusCode, callback);
            }
        });
    }


    // helper for settings save completion
    private String join(List<Object> keys) {
        // Joins each key's string form with commas, e.g. [3, 7] gives "3,7"; an empty list gives
        // an empty string.
        String joined = "";
        boolean first = true;
        for (Object key: keys) {
            if (first) {
                first = false;
            } else {
                joined += ",";
            }
            joined += key;
        }

        return joined;
    }


    /**
     * Builds, as a string, the same URL that searchArticles requests; it is null when no main-nav
     * URL is set.
     */
    public String getSearchUrl(int limit, String keywords) {
        return buildSearchUrl(buildSearchParams(limit, keywords));
    }

    /**
     * The start time and action label travel in tags to the response handler for logTimings.
     */
    public void searchArticles(int limit, String keywords, ArticleListCallback callback) {
        Date start = new Date();
        Map<String, Object> tags = new HashMap<>();
        tags.put("StartLoad", start);
        tags.put("Action", "Load Articles Query");

        loadArticles(buildSearchParams(limit, keywords), tags, callback);
    }

    private Map<String, String> buildSearchParams(int limit, String keywords) {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("limit", String.valueOf(limit));
        queryParams.put("s", keywords);

        return queryParams;
    }

    /**
     * Uses the URL of the main-nav setting for the current video type. It returns null when that
     * setting or its URL is missing or empty, which makes searches return an empty list.
     */
    private String getBaseUrl() {
        String baseUrl = null;
        Settings mainNav = Settings.findMainNav(Settings.getVideoType());

        if (mainNav != null && mainNav.url != null && !mainNav.url.isEmpty()) {
            baseUrl = mainNav.url;
        }

        return baseUrl;
    }

    /**
     * Appends each option in HashMap order, using "?" for the first when the URL has no query, and
     * concatenates values as given. Example: "feed?cat=2" with limit 10 and s "tv" gives
     * "feed?cat=2&limit=10&s=tv", or the same with s first.
     */
    private String buildSearchUrl(Map<String, String> options) {
        String url = getBaseUrl();

        if (url != null && options != null) {
            for (String query: options.keySet()) {
                if (!url.contains("?")) {
                    url = url + "?" + query + "=" + options.get(query);
                } else {
                    url = url + "&" + query + "=" + options.get(query);
                }
            }
        }

        return url;
    }

    private void loadArticles(Map<String, String> options, Map<String, Object> tags, ArticleListCallback callback) {
        String url = getBaseUrl();

        // A missing main-nav URL yields an empty article list rather than an error.
        if (url == null) {
            if (callback != null) {
                callback.onArticles(new ArrayList<Article>());
            }

            return;
        }

        // parse out url without query params
        String baseUrl = ApiClient.stripQuery(url);

        if (baseUrl == null) {
            if (callback != null) {
                callback.onResult(false);
            }

            return;
        }

        // get url query parameters
        Map<String, String> params = ApiClient.parseQueryParams(url);
        // parseQueryParams returns null when there is no query string, so an empty map takes its
        // place.
        if (params == null) {
            params = new HashMap<>();
        }

        // override any options supplied in the settings
        params.putAll(options);


        // Example: "feed?limit=5&cat=2" with limit 10 requests "feed" with limit=10 and cat=2.
        requestArticles(baseUrl, params, tags, callback);
    }

    /**
     * While an earlier search is pending, the new one is handed to TaskRunner with a listener
     * whose onCancel cancels that pending call. Otherwise it runs right away.
     */
    private void requestArticles(final String baseUrl, final Map<String, String> params, final Map<String, Object> tags, final ArticleListCallback callback) {
        if (searchCall != null) {
            TaskRunner.execute(new TaskRunner.TaskListener() {
                @Override
                public void onExecute() {
                    executeSearch(baseUrl, params, tags, callback);
                }
                @Override
                public void onCancel() {
                    if (searchCall != null) {
                        searchCall.cancel();
                    }
                }
            });
        } else {
            executeSearch(baseUrl, params, tags, callback);
        }
    }

    private void executeSearch(final String baseUrl, final Map<String, String> params, final Map<String, Object> tags, final ArticleListCallback callback) {
        // Stores the new call in searchCall, replacing any previous reference.
        searchCall = ApiClient.request(baseUrl, params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JsonElement json) {
                searchCall = null;
                Date finish = new Date();

                // The response root must be a JSON array, because getAsJsonArray throws otherwise.
                // Articles are sorted with Article.DateComparator before delivery.
                List<Article> articles = Article.parseList(json.getAsJsonArray(), byline);
                Collections.sort(articles, new Article.DateComparator());

                // Timings are logged before the callback runs.
                Date start = (Date)tags.get("StartLoad");
                logTimings((String)tags.get("Action"), start, finish);

                if (callback != null) {
                    callback.onArticles(articles);
                }
            }

            @Override
            public void onError(ResponseBody response, int statusCode) {
                searchCall = null;
                handleError((String)tags.get("Action"), response, statusCode, callback);
            }
        });
    }

    /**
     * Appends limit with "?" or "&", e.g. "feed?cat=2" and 20 give "feed?cat=2&limit=20". Returns
     * null when the setting is null or its URL is null or empty.
     */
    public String buildLimitUrl(int limit, Settings setting) {
        String limitUrl = null;

        if (setting != null && setting.url != null && !setting.url.isEmpty()) {
            String baseUrl = setting.url;

            if (!baseUrl.contains("?")) {
                limitUrl = baseUrl + "?limit=" + String.valueOf(limit);
            } else {
                limitUrl = baseUrl + "&limit=" + String.valueOf(limit);
            }
        }

        return limitUrl;
    }


    /**
     * Builds, as a string, the URL that loadArticlesByTags requests: the API base URL with limit
     * and post_tags.
     */
    public String getTagsUrl(int limit, String postTags) {
        return buildArticlesUrl(buildTagParams(limit, postTags));
    }

    /**
     * setting and its url must be non-null. Query parameters move from the URL into the map, and
     * limit overrides any limit already there. For example, "list?limit=3" with 25 requests "list"
     * with limit=25.
     */
    public void loadArticlesBySettings(int limit, Settings setting, ArticleListCallback callback) {
        Date start = new Date();

        Map<String, String> queryParams = new HashMap<>();

        String url = setting.url;

        if (url.contains("?")) {
            String clipped = url.substring(0, url.indexOf("?"));

            Uri thisUri = Uri.parse(url);
            for (String param : thisUri.getQueryParameterNames()) {
                queryParams.put(param, thisUri.getQueryParameter(param));
            }
            url = clipped;
        }
        queryParams.put("limit", String.valueOf(limit));

        Map<String, Object> tags = new HashMap<>();
        tags.put("StartLoad", start);
        tags.put("Action", "Load Articles Setting");


        requestTagArticles(url, queryParams, tags, callback);
    }

    /**
     * Requests the API base URL filtered by post_tags, logging timings under the same action label
     * as searches.
     */
    public void loadArticlesByTags(int limit, String postTags, ArticleListCallback callback) {
        Date start = new Date();


        Map<String, Object> tags = new HashMap<>();
        tags.put("StartLoad", start);
        tags.put("Action", "Load Articles Query");

        requestTagArticles(ApiClient.buildUrl(""), buildTagParams(limit, postTags), tags, callback);
     }

    private Map<String, String> buildTagParams(int limit, String postTags) {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("limit", String.valueOf(limit));
        queryParams.put("post_tags", postTags);

        return queryParams;
    }

    private String getArticlesEndpoint() {
        return ApiClient.buildUrl("");
    }

    private String buildArticlesUrl(Map<String, String> options) {
        String url = getArticlesEndpoint();

        // Uses the same query appending as buildSearchUrl, starting from the API base URL.
        if (url != null && options != null) {
            for (String query: options.keySet()) {
                if (!url.contains("?")) {
                    url = url + "?" + query + "=" + options.get(query);
                } else {
                    url = url + "&" + query + "=" + options.get(query);
                }
            }
        }

        return url;
    }


    /**
     * Handles a pending call the same way as requestArticles, but checks tagsCall, so a pending
     * search does not affect it.
     */
    private void requestTagArticles(final String url, final Map<String, String> params, final Map<String, Object> tags, final ArticleListCallback callback) {
        if (tagsCall != null) {
            TaskRunner.execute(new TaskRunner.TaskListener() {
                @Override
                public void onExecute() {
                    executeTagSearch(url, params, tags, callback);
                }
                @Override
                public void onCancel() {
                    if (tagsCall != null) {
                        tagsCall.cancel();
                    }
                }
            });
        } else {
            executeTagSearch(url, params, tags, callback);
        }
    }

    private void executeTagSearch(final String url, final Map<String, String> params, final Map<String, Object> tags, final ArticleListCallback callback) {
        // Mirrors executeSearch, storing and clearing tagsCall instead of searchCall.
        tagsCall = ApiClient.request(url, params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JsonElement json) {
                tagsCall = null;
                Date finish = new Date();

                List<Article> articles = Article.parseList(json.getAsJsonArray(), byline);
                Collections.sort(articles, new Article.DateComparator());

                Date start = (Date)tags.get("StartLoad");
                logTimings((String)tags.get("Action"), start, finish);

                if (callback != null) {
                    callback.onArticles(articles);
                }
            }

            @Override
            public void onError(ResponseBody response, int statusCode) {
                tagsCall = null;
                handleError((String)tags.get("Action"), response, statusCode, callback);
            }
        });
    }

    private void logTimings(String action, Date start, Date finish) {
        // API time runs from start to the response, system time from the response to now, and
        // total from start to now. Example: start at 0, response at 800 ms and this call at 950 ms
        // give 800, 150 and 950.
        Analytics.trackEvent("WebService", action, "API Time Millieconds", finish.getTime() - start.getTime());
        Analytics.trackEvent("WebService", action, "System Time Milliseconds", (new Date()).getTime() - finish.getTime());
        Analytics.trackEvent("WebService", action, "Total Time Milliseconds", (new Date()).getTime() - start.getTime());
    }

    /**
     * Failures arrive through the inherited onResult.
     */
    public interface SettingsLoadCallback extends ResultCallback {
        void onSettingsLoaded();
    }

    public interface ArticleListCallback extends ResultCallback {
        void onArticles(List<Article> articles);
    }

    /**
     * Called only for failures, with true when the request timed out.
     */
    public interface ResultCallback {
        void onResult(boolean didTimeout);
    }
}
