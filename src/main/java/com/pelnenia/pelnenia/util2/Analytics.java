package com.pelnenia.pelnenia.util2;

import android.content.Context;
import android.util.Log;

import com.pelnenia.bluemanhoop.R;
import com.google.android.gms.a.f;

public class Analytics {

    private static f tracker;

    public static void init(Context context) {
        String trackerId = context.getString(R.string.google_analytics);
        if (trackerId.isEmpty()) {
            tracker = null;
            Log.e("Missing Key", "Missing Google Analytics Tracker ID");
        }
        else {
            tracker = com.google.android.gms.a.c_2.a(context).a(trackerId);
            tracker.a(true);
        }
    }

    public static void trackScreen(String name) {
        Log.d("Analytics", "Screen - " + name);
        if (tracker != null) {
            tracker.a(name);
            tracker.a(new com.google.android.gms.a.d_2.a_2().a());
        }
    }

    public static void trackEvent(String category, String action, String label, Long value) {
        Log.d("Analytics", category + " - " + action + " - " + label + " - " + value);
        if (tracker != null) {
            if (value == null) {
                tracker.a(new com.google.android.gms.a.d_2.b_2().a(category).b(action).c(label).a());
            }
            else {
                tracker.a(new com.google.android.gms.a.d_2.b_2().a(category).b(action).c(label).a(value).a());
            }
        }
    }

}
