package com.brightcove.player.render;

import com.google.android.a.c.a.f;
import com.google.android.a.c.a.h;
import com.google.android.a.c.c_2;
import com.google.android.a.j.w;
import com.google.android.a.q;

/**
 * Wraps another selector: for audio adaptations with more than one representation it first reports
 * every representation, then always hands the same output to the wrapped selector.
 */
public class DashAudioTrackSelector implements c_2 {

    private c_2 delegate;

    public DashAudioTrackSelector(c_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public void selectTracks(f trackGroupArray, int rendererIndex, c_2.a_2 output) throws q.b_2 {
        h trackGroup = trackGroupArray.a(rendererIndex);

        boolean hasMultipleAudioTracks = false;
        for (com.google.android.a.c.a.a_2 adaptation : trackGroup.c) {
            if (isAudioTrack(adaptation) && adaptation.d.size() > 1) {
                hasMultipleAudioTracks = true;
                break;
            }
        }

        // Only when some audio adaptation has several representations is every audio adaptation
        // reported, including single-representation ones.
        if (hasMultipleAudioTracks) {
            for (int i = 0; i < trackGroup.c.size(); i++) {
                com.google.android.a.c.a.a_2 adaptation = trackGroup.c.get(i);
                if (isAudioTrack(adaptation)) {
                    // Passes indices 0..n-1 for the adaptation; with 3 representations this covers
                    // 0, 1 and 2.
                    output.a(trackGroupArray, rendererIndex, i, w.a(adaptation.d.size()));
                }
            }
        }

        delegate.selectTracks(trackGroupArray, rendererIndex, output);
    }

    private boolean isAudioTrack(com.google.android.a.c.a.a_2 adaptation) {
        // Type 1 is treated as audio; any other value is skipped.
        return adaptation.b == 1;
    }
}
