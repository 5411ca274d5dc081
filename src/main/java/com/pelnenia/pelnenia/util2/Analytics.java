/*
 * Wraps one shared Google Analytics tracker. init creates it from a string resource. The track
 * methods log every call and send a hit only when a tracker exists, so calls made before init, or
 * with an empty id, only log.
 */
package com.pelnenia.pelnenia.util2;

import android.content.Context;
import android.util.Log;

import com.pelnenia.bluemanhoop.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics {

    private static Tracker tracker;

    public static void init(Context context) {
        String trackerId = context.getString(R.string.google_analytics);
        // An empty tracker id disables sending rather than failing; calling init again with a
        // valid id replaces the tracker.
        if (trackerId.isEmpty()) {
            tracker = null;
            Log.e("Missing Key", "Missing Google Analytics Tracker ID");
        }
        else {
            tracker = GoogleAnalytics.getInstance(context).newTracker(trackerId);
            tracker.enableAdvertisingIdCollection(true);
        }
    }

    public static void trackScreen(String name) {
        Log.d("Analytics", "Screen - " + name);
        if (tracker != null) {
            tracker.setScreenName(name);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public static void trackEvent(String category, String action, String label, Long value) {
        Log.d("Analytics", category + " - " + action + " - " + label + " - " + value);
        if (tracker != null) {
            // A null value sends the event with no value field set.
            if (value == null) {
                tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
            }
            else {
                tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
            }
        }
    }

}
