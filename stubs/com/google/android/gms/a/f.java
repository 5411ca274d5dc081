// Stand-in for Google Analytics' Tracker, known to the code as com.google.android.gms.a.f:
// a(boolean) turns sending on or off (Analytics.init turns it on), a(screenName) sets the screen
// that later hits belong to, a(Map) sends a hit. There is no analytics service here: a sent hit,
// with the tracker id, app and screen added, goes to the Android log.
package com.google.android.gms.a;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class f {

    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private boolean enabled = false;

    f(String trackerId, String appId) {
        params.put("&tid", trackerId);
        params.put("&aid", appId);
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    public void a(String screenName) {
        params.put("&cd", screenName);
    }

    public void a(Map<String, String> hit) {
        if (!enabled) {
            return;
        }
        Map<String, String> sent = new LinkedHashMap<String, String>(params);
        sent.putAll(hit);
        Log.d("GAv4", "Hit sent: " + sent);
    }
}
