/*
 * Plays a video from the feed inside LeftMenuActivity and checks that pausing the activity and
 * saving its state reach the Brightcove player, in that order, as events on its emitter. The
 * ActivityController drives the lifecycle, and a listener records every event emitted after
 * playback starts.
 */
package com.pelnenia.pelnenia.fragments.base;

import android.os.Bundle;
import android.widget.GridView;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.AppTestBase;
import com.pelnenia.pelnenia.activities.LeftMenuActivity;
import com.pelnenia.pelnenia.article.VideoFragment;
import com.pelnenia.pelnenia.database.Article;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BrightcoveVideoFragmentTest extends AppTestBase {

    // A tapped video plays; pausing the screen pauses it through the lifecycle utility, and saving
    // state emits "fragmentSaveInstanceState" with the fragment's Bundle.
    @Test
    public void lifecycleAndSavedStateGoThroughThePlayerEvents() throws Exception {
        ActivityController<LeftMenuActivity> controller = launch(null);
        GridView grid = (GridView) controller.get().findViewById(R.id.article_grid);
        // Scans for the first video cell; the feed must hold a video for this loop to stop.
        int position = 0;
        while (!((Article) grid.getAdapter().getItem(position)).isVideo) {
            position++;
        }
        grid.performItemClick(null, position, position);
        idleUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("Videos") != null);
        VideoFragment fragment = (VideoFragment) controller.get().getSupportFragmentManager().findFragmentByTag("Videos");
        assertTrue(fragment.videoView.isPlaying());

        final List<Event> events = new ArrayList<>();
        // "*" subscribes to every event type, so the list also records events the test doesn't
        // check.
        fragment.videoView.getEventEmitter().on("*", new EventListener() {
            @Override
            public void processEvent(Event event) {
                events.add(event);
            }
        });
        // pause runs before saveInstanceState, which is the order the indexes below check.
        controller.pause().saveInstanceState(new Bundle());

        assertFalse(fragment.videoView.isPlaying());
        List<String> types = new ArrayList<>();
        for (Event event : events) {
            types.add(event.getType());
        }
        int paused = types.indexOf("fragmentPaused");
        // The list of types is the failure message, showing which events came.
        assertTrue(types.toString(), paused >= 0 && paused < types.indexOf("fragmentSaveInstanceState"));
        assertTrue(events.get(types.indexOf("fragmentSaveInstanceState")).properties.get("instanceState") instanceof Bundle);
    }
}
