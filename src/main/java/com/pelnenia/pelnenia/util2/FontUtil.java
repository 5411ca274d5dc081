/*
 * Makes three system typefaces on first request and keeps each in a static field for the life of
 * the process. Later calls return that same instance.
 */
package com.pelnenia.pelnenia.util2;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces. No font files are bundled, so these are the system's families, each made
 * once and shared.
 */
public class FontUtil {

    private static Typeface mainTypeface;
    private static Typeface accentTypeface;
    private static Typeface titleTypeface;

    public static Typeface getMainTypeface(Context context) {
        if (mainTypeface == null) {
            mainTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
        }
        return mainTypeface;
    }

    public static Typeface getAccentTypeface(Context context) {
        if (accentTypeface == null) {
            // The accent face is the condensed sans-serif family in bold.
            accentTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        }
        return accentTypeface;
    }

    public static Typeface getTitleTypeface(Context context) {
        if (titleTypeface == null) {
            titleTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        return titleTypeface;
    }

    /**
     * This returns the main typeface, so default text and main text share one instance.
     */
    public static Typeface getTypeface(Context context) {
        return getMainTypeface(context);
    }
}
