/*
 * Sets up the process once at launch: crash reporting, push enablement on first launch, analytics,
 * the database and two measurement SDKs, each SDK only when its key strings are non-empty. It then
 * registers an ActivityTracker for lifecycle callbacks. The tracker is reached through static
 * fields, so showErrorDialog and getCurrentActivity depend on onCreate having run. The tracker
 * also decides when to clear user data: a stop, start and resume of the same activity with no
 * other callback between them triggers clearUserData.
 */
package com.pelnenia.pelnenia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.api.WebServiceHelper;
import com.pelnenia.pelnenia.database.DatabaseSetup;
import com.pelnenia.pelnenia.push.PushManager;
import com.pelnenia.pelnenia.util2.Analytics;
import com.pelnenia.pelnenia.util2.AppPreferences;
import com.quantcast.measurement.service.QuantcastClient;

import io.fabric.sdk.android.Fabric;

public class AppDelegate extends Application {

    /**
     * Both statics are set only in onCreate and stay null until then.
     */
    private static Context         appContext;
    private static ActivityTracker lifecycleTracker;

    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        // install Crashlytics
        Fabric.with(this, new Crashlytics());

        PushManager.init();

        // Push is turned on only on the first launch; clearing the flag leaves later launches to
        // whatever the push setting became.
        if (AppPreferences.isFirstLaunched()) {
            PushManager.getInstance().setPushEnabled(true);
            AppPreferences.setFirstLaunched(false);
        }
        
        Analytics.init(appContext);

        new DatabaseSetup(this);

        String quantcastKey = getString(R.string.quantcast_api_key);
        if (!quantcastKey.isEmpty()) {
            QuantcastClient.startQuantcast(this, quantcastKey, null, null);
        } else {
            Log.e("Missing Key", "Missing Quantcast Measure Keys");
        }

        final String COMSCORE_CUSTOMER_KEY = getString(R.string.comscore_customer);
        final String COMSCORE_SECRET_KEY   = getString(R.string.comscore_secret);
        // Both ComScore strings must be non-empty; if either is empty, nothing is set and an error
        // is logged.
        if (!COMSCORE_CUSTOMER_KEY.isEmpty() && !COMSCORE_SECRET_KEY.isEmpty()) {
            comScore.setAppContext(getApplicationContext());
            comScore.setCustomerC2(COMSCORE_CUSTOMER_KEY);
            comScore.setPublisherSecret(COMSCORE_SECRET_KEY);
        } else {
            Log.e("Missing Key", "Missing ComScore Keys");
        }

        // start tracking activity lifecycle events.
        lifecycleTracker = new ActivityTracker();
        registerActivityLifecycleCallbacks(lifecycleTracker);
    }

    public static void showErrorDialog(int title, int message, Context context) {
        // The dialog is dropped silently when the context is null, when onCreate has not yet
        // registered the tracker, or when the tracker reports the app in the background.
        if (context != null && lifecycleTracker != null && !lifecycleTracker.isInBackground()) {
            // Non-Activity contexts pass this check; an Activity must not be finishing.
            if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Activity getCurrentActivity() {
        // Throws if called before onCreate registers the tracker; may return null before any
        // activity resumes or once the last resumed one is destroyed.
        return lifecycleTracker.getResumedActivity();
    }

    public void logout() {
        clearUserData();
    }

    /**
     * Resets the loaded settings and clears the push notification settings.
     */
    public void clearUserData() {
        // reset settings
        WebServiceHelper.getInstance().loadSettings(null);

        // clear push notifications settings
        PushManager.getInstance().clearSettings();
    }


    /**
     * Tracks callbacks across all activities. activityState and startedActivity form a small
     * detector for a stop, start and resume of one activity, while paused and resumedActivity
     * record the latest pause and the foreground activity.
     */
    private static final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        private static final int STATE_NONE    = 0;
        private static final int STATE_STOPPED = 1;
        private static final int STATE_STARTED = 2;

        public  boolean  paused = false;
        private int      activityState = STATE_NONE;
        private Activity startedActivity;
        private Activity resumedActivity;

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Every callback outside the stop-start-resume path resets the detector, so any
            // create, pause, save-state or destroy in between cancels a pending clear.
            activityState = STATE_NONE;
            startedActivity = null;
            paused = false;
        }

        public void onActivityStarted(Activity activity) {
            if (!activity.getString(R.string.quantcast_api_key).isEmpty()) {
                QuantcastClient.activityStart(activity);
            }
            // Advances only when the activity being started is the one recorded by the stop;
            // starting any other activity resets the sequence.
            if (activityState == STATE_STOPPED && startedActivity == activity) {
                activityState = STATE_STARTED;
            } else {
                activityState = STATE_NONE;
                startedActivity = null;
            }
        }

        public void onActivityResumed(Activity activity) {
            // Example: activity A is resumed, then stopped (STOPPED, A), started (STARTED, A) and
            // resumed here, so user data is cleared; if B resumes instead, nothing is cleared.
            if (activityState == STATE_STARTED && startedActivity == activity) {
                AppDelegate appDelegate = (AppDelegate) startedActivity.getApplication();
                appDelegate.clearUserData();
            }
            activityState = STATE_NONE;
            startedActivity = null;
            paused = false;
            resumedActivity = activity;
        }

        public void onActivityDestroyed(Activity activity) {
            activityState = STATE_NONE;
            startedActivity = null;
            // Clears the reference only if the destroyed activity is the current one, so
            // getCurrentActivity then returns null.
            if (resumedActivity == activity) {
                resumedActivity = null;
            }
        }

        public void onActivityPaused(Activity activity) {
            activityState = STATE_NONE;
            startedActivity = null;
            // Stays true until the next create or resume, which keeps isInBackground true in the
            // gap between one activity pausing and another resuming.
            paused = true;
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            activityState = STATE_NONE;
            startedActivity = null;
        }

        public void onActivityStopped(Activity activity) {
            if (!activity.getString(R.string.quantcast_api_key).isEmpty()) {
                QuantcastClient.activityStop();
            }
            // A stop that comes after another activity has resumed is a move between screens,
            // not a move to the background.
            if (activity == resumedActivity) {
                activityState = STATE_STOPPED;
                startedActivity = activity;
            }
        }

        public boolean isInBackground() {
            return activityState == STATE_STOPPED || paused;
        }

        public Activity getResumedActivity() {
            return resumedActivity;
        }
    }
}
