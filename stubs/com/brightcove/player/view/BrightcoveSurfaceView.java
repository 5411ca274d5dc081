// Stand-in for the Brightcove player SDK's com.brightcove.player.view.BrightcoveSurfaceView: the
// SurfaceView that the project's BrightcoveClosedCaptioningSurfaceView extends.
package com.brightcove.player.view;

import android.content.Context;
import android.view.SurfaceView;

public class BrightcoveSurfaceView extends SurfaceView {

    public BrightcoveSurfaceView(Context context) {
        super(context);
    }
}
