/*
 * Keeps a few user settings in one private SharedPreferences file reached through the app context,
 * and detects whether Espresso is on the classpath. Each setter writes with apply. Changing the
 * article text size also sends a local broadcast so listeners can refresh.
 */
package com.pelnenia.pelnenia.util2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.pelnenia.pelnenia.AppDelegate;
import com.pelnenia.pelnenia.article.ArticlePagerFragment;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppPreferences {

    private static AtomicBoolean espressoPresent;
    private static String articleTextSizeKey = "kArticleTextSize";
    private static String pushEnabledKey = "kPushEnabled";
    private static String firstLaunchedKey = "kFirstLaunched";

    public static SharedPreferences getPreferences() {
        return AppDelegate.getAppContext().getSharedPreferences("com.pelnenia.pelnenia", Context.MODE_PRIVATE);
    }

    public static String getArticleTextSize() {
        // Defaults to the Medium text size name when nothing is stored.
        return getPreferences().getString(articleTextSizeKey, ArticlePagerFragment.TextSize.Medium.toString());
    }

    public static void setArticleTextSize(String textSize) {
        // Null clears the stored size, so later reads return the Medium default again.
        if (textSize == null) {
            getPreferences().edit().remove(articleTextSizeKey).apply();
        }
        else {
            getPreferences().edit().putString(articleTextSizeKey, textSize).apply();
        }

        // Sent after the edit is applied; apply updates the in-memory preferences at once, so
        // receivers reading the size see the new value.
        LocalBroadcastManager.getInstance(AppDelegate.getAppContext()).sendBroadcast(new Intent("ArticleTextSizeChangedNotification"));
    }

    public static void setFirstLaunched(boolean firstLaunched) {
        getPreferences().edit().putBoolean(firstLaunchedKey, firstLaunched).apply();
    }

    public static boolean isFirstLaunched() {
        // Defaults to true until setFirstLaunched(false) is stored, so a fresh install counts as a
        // first launch.
        return getPreferences().getBoolean(firstLaunchedKey, true);
    }

    public static void setPushEnabled(boolean isPushEnabled) {
        getPreferences().edit().putBoolean(pushEnabledKey, isPushEnabled).apply();
    }

    public static boolean isPushEnabled() {
        // Push defaults to off until enabled.
        return getPreferences().getBoolean(pushEnabledKey, false);
    }

    /**
     * Checks once whether the Espresso class loads and caches the answer. It is synchronized so
     * concurrent first calls do not race on the cache.
     */
    public static synchronized boolean isRunningEspresso() {
        if(espressoPresent == null) {
            boolean present;
            try {
                Class.forName("android.support.test.espresso.Espresso");
                present = true;
            } catch (ClassNotFoundException e) {
                present = false;
            }

            espressoPresent = new AtomicBoolean(present);
        }
        return espressoPresent.get();
    }

}
