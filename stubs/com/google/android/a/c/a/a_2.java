// Stand-in for the player engine's (ExoPlayer's) DASH adaptation set, known to the code as
// com.google.android.a.c.a.a_2: b is its track type (1 = audio), d its list of representations.
package com.google.android.a.c.a;

import java.util.List;

public class a_2 {

    public final int b;
    public final List<?> d;

    public a_2(int b, List<?> d) {
        this.b = b;
        this.d = d;
    }
}
