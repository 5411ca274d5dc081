// Stand-in for the player engine's (ExoPlayer's) DASH track selector interface, known to the code
// as com.google.android.a.c.c_2 with its nested output a_2: selectTracks reports chosen tracks of a
// renderer to the output, adaptation by adaptation, as representation indices.
package com.google.android.a.c;

import com.google.android.a.c.a.f;
import com.google.android.a.q;

public interface c_2 {

    void selectTracks(f trackGroupArray, int rendererIndex, a_2 output) throws q.b_2;

    interface a_2 {
        void a(f trackGroupArray, int rendererIndex, int adaptationIndex, int[] representationIndices);
    }
}
