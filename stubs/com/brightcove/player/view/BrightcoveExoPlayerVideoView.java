// Stand-in for the Brightcove player SDK's com.brightcove.player.view.BrightcoveExoPlayerVideoView:
// the player view of fragment_article_video, inflatable from a layout; behaves as BaseVideoView.
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;

public class BrightcoveExoPlayerVideoView extends BaseVideoView {

    public BrightcoveExoPlayerVideoView(Context context) {
        super(context);
    }

    public BrightcoveExoPlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
