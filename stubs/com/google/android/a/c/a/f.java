// Stand-in for the player engine's (ExoPlayer's) DASH presentation description, known to the code
// as com.google.android.a.c.a.f: a(index) gives its period (h) at that index.
package com.google.android.a.c.a;

import java.util.List;

public class f {

    private final List<h> periods;

    public f(List<h> periods) {
        this.periods = periods;
    }

    public h a(int index) {
        return periods.get(index);
    }
}
