package com.pelnenia.pelnenia.push;

import com.pelnenia.pelnenia.util2.AppPreferences;

/**
 * Holds the user's push choice. The choice itself is kept in AppPreferences; this object only
 * keeps the value read for the current session, which clearSettings drops.
 */
public class PushManager {

    private static PushManager instance;

    /**
     * A Boolean, so that null ("not read yet") differs from false.
     */
    private Boolean pushEnabled;

    /**
     * getInstance gives null until this has run. A second call starts a new object with nothing
     * read.
     */
    public static void init() {
        instance = new PushManager();
    }

    public static PushManager getInstance() {
        return instance;
    }

    public void setPushEnabled(boolean isPushEnabled) {
        // The choice is stored first, then kept for this session.
        AppPreferences.setPushEnabled(isPushEnabled);
        pushEnabled = isPushEnabled;
    }

    public boolean isPushEnabled() {
        if (pushEnabled == null) {
            pushEnabled = AppPreferences.isPushEnabled();
        }
        return pushEnabled;
    }

    // Drops the session's state; the stored choice stays, so it is read again on the next use.
    public void clearSettings() {
        pushEnabled = null;
    }
}
