// Stand-in for Google Analytics' entry point (GoogleAnalytics), known to the code as
// com.google.android.gms.a.c_2: a(context) gives the one instance, a(trackerId) the tracker (f)
// of that id, made once.
package com.google.android.gms.a;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class c_2 {

    private static c_2 instance;

    private final Context context;
    private final Map<String, f> trackers = new HashMap<String, f>();

    private c_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized c_2 a(Context context) {
        if (instance == null) {
            instance = new c_2(context);
        }
        return instance;
    }

    public synchronized f a(String trackerId) {
        f tracker = trackers.get(trackerId);
        if (tracker == null) {
            tracker = new f(trackerId, context.getPackageName());
            trackers.put(trackerId, tracker);
        }
        return tracker;
    }
}
