// Stand-in for the player engine's (ExoPlayer's) DASH adaptation set: its track type (TYPE_AUDIO
// for audio) and its list of representations.
package com.google.android.exoplayer.dash.mpd;

import java.util.List;

public class AdaptationSet {

    public static final int TYPE_AUDIO = 1;

    public final int type;
    public final List<?> representations;

    public AdaptationSet(int type, List<?> representations) {
        this.type = type;
        this.representations = representations;
    }
}
