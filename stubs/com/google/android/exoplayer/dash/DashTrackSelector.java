// Stand-in for the player engine's (ExoPlayer's) DASH track selector interface, with its nested
// Output: selectTracks reports chosen tracks of a period to the output, adaptation set by
// adaptation set, as representation indices.
package com.google.android.exoplayer.dash;

import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;

import java.io.IOException;

public interface DashTrackSelector {

    void selectTracks(MediaPresentationDescription manifest, int periodIndex, Output output) throws IOException;

    interface Output {
        void adaptiveTrack(MediaPresentationDescription manifest, int periodIndex, int adaptationSetIndex, int[] representationIndices);
    }
}
