// Stand-in for the Brightcove player SDK's com.brightcove.player.view.BaseVideoView: a view with its
// own EventEmitter that holds the added videos and plays the current one in the sense of a state
// it reports (isPlaying, getCurrentVideo); nothing is decoded or drawn.
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseVideoView extends FrameLayout {

    private final EventEmitter eventEmitter = new EventEmitter();
    private final List<Video> videos = new ArrayList<Video>();
    private boolean playing = false;

    public BaseVideoView(Context context) {
        super(context);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void add(Video video) {
        videos.add(video);
    }

    public void start() {
        if (getCurrentVideo() != null && !playing) {
            playing = true;
            emit("play");
        }
    }

    public void pause() {
        if (playing) {
            playing = false;
            emit("pause");
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Always the first video added. The SDK's view moves on through its list as videos end; this
     * one never does.
     */
    public Video getCurrentVideo() {
        return videos.isEmpty() ? null : videos.get(0);
    }

    private void emit(String type) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("video", getCurrentVideo());
        eventEmitter.emit(type, properties);
    }
}
