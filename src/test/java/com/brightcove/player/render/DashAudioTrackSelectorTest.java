package com.brightcove.player.render;

import com.google.android.a.c.a.a_2;
import com.google.android.a.c.a.f;
import com.google.android.a.c.a.h;
import com.google.android.a.c.c_2;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class DashAudioTrackSelectorTest {

    private static String select(a_2... adaptations) throws Exception {
        final List<String> calls = new ArrayList<>();
        final c_2.a_2 output = (presentation, renderer, adaptation, representations) ->
                calls.add(renderer + ":" + adaptation + Arrays.toString(representations));
        c_2 wrapped = (presentation, renderer, out) -> calls.add("wrapped " + renderer + (out == output));
        f presentation = new f(Arrays.asList(new h(Collections.<a_2>emptyList()), new h(Arrays.asList(adaptations))));
        new DashAudioTrackSelector(wrapped).selectTracks(presentation, 1, output);
        return calls.toString();
    }

    private static a_2 adaptation(int type, int representations) {
        return new a_2(type, Collections.nCopies(representations, "representation"));
    }

    @Test
    public void audioAdaptationsAreReportedWholeOnlyWhenOneHasSeveralRepresentations() throws Exception {
        assertEquals("[1:0[0], 1:2[0, 1, 2], wrapped 1true]",
                select(adaptation(1, 1), adaptation(2, 4), adaptation(1, 3)));
        assertEquals("[wrapped 1true]", select(adaptation(1, 1), adaptation(2, 4), adaptation(1, 1)));
    }
}
