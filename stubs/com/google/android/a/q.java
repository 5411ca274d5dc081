// Stand-in for the player engine (ExoPlayer), known to the code as com.google.android.a.q: only its
// nested exception b_2, which a track selection may throw, is used.
package com.google.android.a;

public final class q {

    private q() {
    }

    public static class b_2 extends Exception {
        public b_2(String message) {
            super(message);
        }
    }
}
