// Stand-in for the comScore analytics client, known to the code as com.a.a.g: a(context) sets the
// app context, a(customerId) and b(secret) the customer keys. No measurement service here: the
// set-up goes to the Android log.
package com.a.a;

import android.content.Context;
import android.util.Log;

public class g {

    private static final String TAG = "comScore";

    private static Context appContext;
    private static String customerId;
    private static String secret;

    public static void a(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void a(String customer) {
        customerId = customer;
        logState();
    }

    public static void b(String publisherSecret) {
        secret = publisherSecret;
        logState();
    }

    private static void logState() {
        if (appContext != null && customerId != null && secret != null) {
            Log.i(TAG, "Measurement set up for " + appContext.getPackageName() + " with customer " + customerId);
        }
    }
}
