// Stand-in for the player engine's (ExoPlayer's) DASH media presentation description:
// getPeriod(index) gives its period at that index.
package com.google.android.exoplayer.dash.mpd;

import java.util.List;

public class MediaPresentationDescription {

    private final List<Period> periods;

    public MediaPresentationDescription(List<Period> periods) {
        this.periods = periods;
    }

    public Period getPeriod(int index) {
        return periods.get(index);
    }
}
