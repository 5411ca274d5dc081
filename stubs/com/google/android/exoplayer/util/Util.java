// Stand-in for the player engine's (ExoPlayer's) utility class: firstIntegersArray(n) gives the
// indices 0..n-1.
package com.google.android.exoplayer.util;

public final class Util {

    private Util() {
    }

    public static int[] firstIntegersArray(int n) {
        int[] indices = new int[n];
        for (int i = 0; i < n; i++) {
            indices[i] = i;
        }
        return indices;
    }
}
