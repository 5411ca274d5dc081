// Stand-in for the Quantcast measurement client: startQuantcast(context, apiKey, userId, labels)
// starts measurement with the key, activityStart(activity) and activityStop() count activity starts
// and stops; a session is open while any activity is started. No measurement service here:
// sessions go to the Android log.
package com.quantcast.measurement.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class QuantcastClient {

    private static final String TAG = "Quantcast";

    private static String apiKey;
    private static int startedActivities = 0;

    public static void startQuantcast(Context context, String key, String userId, String[] labels) {
        apiKey = key;
        Log.i(TAG, "Measurement set up for " + context.getPackageName() + " with key " + key
                + (userId != null ? ", user " + userId : "")
                + (labels != null ? ", labels " + Arrays.toString(labels) : ""));
    }

    public static void activityStart(Activity activity) {
        if (apiKey == null) {
            return;
        }
        if (startedActivities == 0) {
            Log.i(TAG, "Session started in " + activity.getClass().getSimpleName());
        }
        startedActivities++;
    }

    public static void activityStop() {
        if (apiKey == null || startedActivities == 0) {
            return;
        }
        startedActivities--;
        if (startedActivities == 0) {
            Log.i(TAG, "Session ended");
        }
    }
}
