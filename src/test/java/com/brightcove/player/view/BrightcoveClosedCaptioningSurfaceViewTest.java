/*
 * A Robolectric test of how BrightcoveClosedCaptioningSurfaceView drives its subtitle rendering
 * widget. A recording widget logs attach, size and detach calls. The test checks four things: the
 * widget is sized to the area inside the padding, setting the same widget again adds no calls, a
 * replaced widget is detached and its listener cleared, and willNotDraw follows whether a widget
 * is set.
 */
package com.brightcove.player.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.media.SubtitleTrack;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BrightcoveClosedCaptioningSurfaceViewTest {

    /**
     * setVisible and draw are left out of the log, so only lifecycle and size calls appear.
     */
    private static class Widget implements SubtitleTrack.RenderingWidget {
        String calls = "";
        OnChangedListener listener;

        public void setOnChangedListener(OnChangedListener listener) {
            this.listener = listener;
        }

        public void setSize(int width, int height) {
            calls += "size " + width + "x" + height + ", ";
        }

        public void setVisible(boolean visible) {
        }

        public void draw(Canvas canvas) {
        }

        public void onAttachedToWindow() {
            calls += "attach, ";
        }

        public void onDetachedFromWindow() {
            calls += "detach, ";
        }
    }

    /**
     * Measures and lays out the view at exactly 200 by 100 pixels.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
    }

    @Test
    public void widgetIsSizedToThePaddedAreaWithPairedAttachAndDetach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        BrightcoveClosedCaptioningSurfaceView view = new BrightcoveClosedCaptioningSurfaceView(activity);
        // With this padding the inner area is 200 - 10 - 30 = 160 wide and 100 - 20 - 40 = 40
        // high, hence the expected size 160x40.
        view.setPadding(10, 20, 30, 40);
        Widget first = new Widget();
        view.setSubtitleWidget(first);
        // With a widget set, the view must draw even before it is attached.
        assertFalse(view.willNotDraw());
        parent.addView(view, new ViewGroup.LayoutParams(200, 100));
        layout(view);
        // Setting the widget already in place must not attach or size it a second time.
        view.setSubtitleWidget(first);
        assertEquals("attach, size 160x40, ", first.calls);

        Widget second = new Widget();
        // Replacing the widget detaches the old one and removes the view's listener from it.
        view.setSubtitleWidget(second);
        assertEquals("attach, size 160x40, detach, ", first.calls);
        assertEquals(null, first.listener);
        layout(view);
        parent.removeView(view);
        view.setSubtitleWidget(null);
        assertTrue(view.willNotDraw());
        // The second widget is detached only once, although the view is both removed from its
        // parent and cleared of its widget.
        assertEquals("attach, size 160x40, detach, ", second.calls);
    }
}
