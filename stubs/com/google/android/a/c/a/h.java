// Stand-in for the player engine's (ExoPlayer's) DASH period, known to the code as
// com.google.android.a.c.a.h: c is its list of adaptation sets (a_2).
package com.google.android.a.c.a;

import java.util.List;

public class h {

    public final List<a_2> c;

    public h(List<a_2> c) {
        this.c = c;
    }
}
