// Stand-in for the comScore analytics client: setAppContext(context) sets the app context,
// setCustomerC2(customerId) and setPublisherSecret(secret) the customer keys. No measurement
// service here: the set-up goes to the Android log.
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

public class comScore {

    private static final String TAG = "comScore";

    private static Context appContext;
    private static String customerId;
    private static String secret;

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setCustomerC2(String customer) {
        customerId = customer;
        logState();
    }

    public static void setPublisherSecret(String publisherSecret) {
        secret = publisherSecret;
        logState();
    }

    private static void logState() {
        if (appContext != null && customerId != null && secret != null) {
            Log.i(TAG, "Measurement set up for " + appContext.getPackageName() + " with customer " + customerId);
        }
    }
}
