/*
 * Wraps another DashTrackSelector. When any audio adaptation set in the period has more than one
 * representation, every audio set is first reported to the output as an adaptive track over all
 * its representations. The wrapped selector then always runs with the same arguments.
 */
package com.brightcove.player.render;

import com.google.android.exoplayer.dash.DashTrackSelector;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.Period;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;

public class DashAudioTrackSelector implements DashTrackSelector {

    private DashTrackSelector delegate;

    public DashAudioTrackSelector(DashTrackSelector delegate) {
        this.delegate = delegate;
    }

    @Override
    public void selectTracks(MediaPresentationDescription manifest, int periodIndex, Output output) throws IOException {
        Period period = manifest.getPeriod(periodIndex);

        boolean hasMultipleAudioTracks = false;
        for (AdaptationSet adaptation : period.adaptationSets) {
            if (isAudioTrack(adaptation) && adaptation.representations.size() > 1) {
                hasMultipleAudioTracks = true;
                break;
            }
        }

        if (hasMultipleAudioTracks) {
            for (int i = 0; i < period.adaptationSets.size(); i++) {
                AdaptationSet adaptation = period.adaptationSets.get(i);
                if (isAudioTrack(adaptation)) {
                    // firstIntegersArray(3) gives [0, 1, 2], so a set with three representations
                    // is offered whole; i is the set's index in the period.
                    output.adaptiveTrack(manifest, periodIndex, i, Util.firstIntegersArray(adaptation.representations.size()));
                }
            }
        }

        // Runs in both cases, after any audio tracks added above.
        delegate.selectTracks(manifest, periodIndex, output);
    }

    private boolean isAudioTrack(AdaptationSet adaptation) {
        // Only the audio type counts; any other value is skipped.
        return adaptation.type == AdaptationSet.TYPE_AUDIO;
    }
}
