package com.pelnenia.pelnenia.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * A light tint of the color (mixed 80% toward white), so dark text stays readable on it.
     */
    public static int adjustColor(int color) {
        // Example: red 0 becomes 0 + 255 * 4 / 5 = 204. Integer division rounds down, and 255
        // stays 255.
        int red = Color.red(color) + (255 - Color.red(color)) * 4 / 5;
        int green = Color.green(color) + (255 - Color.green(color)) * 4 / 5;
        int blue = Color.blue(color) + (255 - Color.blue(color)) * 4 / 5;
        return Color.rgb(red, green, blue);
    }

    /**
     * The switch track: the color at 30% opacity, as the thumb's color shows through the track.
     */
    public static int getTrackColor(int color) {
        // 77 of 255 is about 30% alpha.
        return Color.argb(77, Color.red(color), Color.green(color), Color.blue(color));
    }
}
