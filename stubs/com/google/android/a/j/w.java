// Stand-in for the player engine's (ExoPlayer's) utility class, known to the code as
// com.google.android.a.j.w: a(n) gives the indices 0..n-1.
package com.google.android.a.j;

public final class w {

    private w() {
    }

    public static int[] a(int n) {
        int[] indices = new int[n];
        for (int i = 0; i < n; i++) {
            indices[i] = i;
        }
        return indices;
    }
}
