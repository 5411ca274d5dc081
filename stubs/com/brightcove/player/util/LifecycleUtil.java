// Stand-in for the Brightcove player SDK's com.brightcove.player.util.LifecycleUtil: forwards a
// fragment's lifecycle to its video view as events on the view's emitter; pausing pauses the video
// and resuming starts again a video that was playing, and saving state emits
// "fragmentSaveInstanceState" carrying the Bundle (property "instanceState").
package com.brightcove.player.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brightcove.player.view.BaseVideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Each lifecycle call emits one event on the video view's emitter, carrying the current fragment
 * (null before onCreateView and after onDetach) and, when non-null, the Bundle as "instanceState".
 * The playing flag is read only by the next fragmentOnResume, which clears it.
 */
public class LifecycleUtil {

    private final BaseVideoView videoView;
    private Fragment fragment;
    private boolean playingBeforePause = false;

    public LifecycleUtil(BaseVideoView videoView) {
        this.videoView = videoView;
    }

    public void onCreateView(Bundle savedInstanceState, Fragment fragment) {
        this.fragment = fragment;
        emit("fragmentCreatedView", savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        emit("fragmentActivityCreated", savedInstanceState);
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
        emit("fragmentViewStateRestored", savedInstanceState);
    }

    public void fragmentOnStart() {
        emit("fragmentStarted", null);
    }

    public void fragmentOnResume() {
        emit("fragmentResumed", null);
        if (playingBeforePause) {
            playingBeforePause = false;
            videoView.start();
        }
    }

    public void fragmentOnPause() {
        playingBeforePause = videoView.isPlaying();
        videoView.pause();
        emit("fragmentPaused", null);
    }

    public void fragmentOnStop() {
        emit("fragmentStopped", null);
    }

    public void fragmentOnSaveInstanceState(Bundle outState) {
        emit("fragmentSaveInstanceState", outState);
    }

    public void onDestroyView() {
        emit("fragmentDestroyedView", null);
    }

    public void fragmentOnDestroy() {
        emit("fragmentDestroyed", null);
    }

    public void onDetach() {
        emit("fragmentDetached", null);
        fragment = null;
    }

    private void emit(String type, Bundle bundle) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("fragment", fragment);
        if (bundle != null) {
            properties.put("instanceState", bundle);
        }
        videoView.getEventEmitter().emit(type, properties);
    }
}
