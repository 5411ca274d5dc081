/*
 * Checks DashAudioTrackSelector against a presentation with two periods: the first is empty and
 * the second holds the adaptation sets under test. The selector's output calls and the wrapped
 * selector's call are logged in order.
 */
package com.brightcove.player.render;

import com.google.android.exoplayer.dash.DashTrackSelector;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.Period;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class DashAudioTrackSelectorTest {

    /**
     * Runs the selector for renderer 1 and returns the call log as a string.
     */
    private static String select(AdaptationSet... adaptations) throws Exception {
        final List<String> calls = new ArrayList<>();
        // Logs each reported set as renderer, adaptation index and representation indices.
        final DashTrackSelector.Output output = (presentation, renderer, adaptation, representations) ->
                calls.add(renderer + ":" + adaptation + Arrays.toString(representations));
        // Logs the wrapped selector's renderer and whether it received the very same output
        // object.
        DashTrackSelector wrapped = (presentation, renderer, out) -> calls.add("wrapped " + renderer + (out == output));
        MediaPresentationDescription presentation = new MediaPresentationDescription(Arrays.asList(
                new Period(Collections.<AdaptationSet>emptyList()), new Period(Arrays.asList(adaptations))));
        new DashAudioTrackSelector(wrapped).selectTracks(presentation, 1, output);
        return calls.toString();
    }

    private static AdaptationSet adaptation(int type, int representations) {
        return new AdaptationSet(type, Collections.nCopies(representations, "representation"));
    }

    @Test
    public void audioAdaptationsAreReportedWholeOnlyWhenOneHasSeveralRepresentations() throws Exception {
        // Type-1 sets sit at indices 0 and 2, and the one at 2 has three representations. Both are
        // reported with every index, the type-2 set is skipped, and the wrapped selector follows.
        assertEquals("[1:0[0], 1:2[0, 1, 2], wrapped 1true]",
                select(adaptation(1, 1), adaptation(2, 4), adaptation(1, 3)));
        // No type-1 set has more than one representation, so only the wrapped selector is called.
        assertEquals("[wrapped 1true]", select(adaptation(1, 1), adaptation(2, 4), adaptation(1, 1)));
    }
}
