// Stand-in for the player engine's (ExoPlayer's) DASH period: its list of adaptation sets.
package com.google.android.exoplayer.dash.mpd;

import java.util.List;

public class Period {

    public final List<AdaptationSet> adaptationSets;

    public Period(List<AdaptationSet> adaptationSets) {
        this.adaptationSets = adaptationSets;
    }
}
