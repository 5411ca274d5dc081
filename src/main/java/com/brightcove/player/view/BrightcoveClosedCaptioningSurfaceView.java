package com.brightcove.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.media.SubtitleController;
import android.media.SubtitleTrack;
import android.os.Build;
import android.os.Looper;

/**
 * 
 * Implementation of the {@link BrightcoveSurfaceView} which
 * handles closed captioning within a surface view.
 * 
 */
public class BrightcoveClosedCaptioningSurfaceView extends BrightcoveSurfaceView implements SubtitleController.Anchor {
	
    @SuppressWarnings("unused")
	private static final String TAG = BrightcoveClosedCaptioningSurfaceView.class.getSimpleName();
    private SubtitleTrack.RenderingWidget subtitleWidget;
    private SubtitleTrack.RenderingWidget.OnChangedListener changedListener;

	
    /**
     * Constructor.
     * 
     * @param context Context The <code>Activity</code> context.
     */
    public BrightcoveClosedCaptioningSurfaceView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (subtitleWidget != null) {
            // Subtitles get the content area inside padding, e.g. 1080 wide with 20 padding each
            // side gives 1040.
            final int width = getWidth() - getPaddingLeft() - getPaddingRight();
            final int height = getHeight() - getPaddingTop() - getPaddingBottom();
            subtitleWidget.setSize(width, height);
        }
    }

    /**
     * If closed captioning is available, closed captioning view is notified that
     * it is attached to the window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (subtitleWidget != null) {
            subtitleWidget.onAttachedToWindow();
        }
    }

    /**
     * If closed captioning is available, closed captioning view is notified that
     * it is detached from the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (subtitleWidget != null) {
            subtitleWidget.onDetachedFromWindow();
        }
    }

    /**
     * If closed captioning is available, passes the canvas to be drawn on
     * to the closed caption subtitle view.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (subtitleWidget != null) {
            // Save and restore so the padding translation does not leak into later drawing on the
            // same canvas.
            final int saveCount = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());

            // Draw subtitles on top.
            subtitleWidget.draw(canvas);

            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setSubtitleWidget(SubtitleTrack.RenderingWidget subtitleWidget) {
        // Re-setting the same widget is a no-op, so attach/detach callbacks are never doubled.
        if (this.subtitleWidget != subtitleWidget) {
            final boolean attachedToWindow = isAttachedToWindow();
            if (this.subtitleWidget != null) {
                // The old widget only gets a detach when it was actually attached, keeping attach
                // and detach calls paired.
                if (attachedToWindow) {
                    this.subtitleWidget.onDetachedFromWindow();
                }

                // Unhook the listener so a replaced widget can no longer invalidate this view.
                this.subtitleWidget.setOnChangedListener(null);
            }

            this.subtitleWidget = subtitleWidget;

            if (subtitleWidget != null) {
                // One listener instance is created lazily and reused for every widget that gets
                // set.
                if (changedListener == null) {
                    changedListener = new SubtitleTrack.RenderingWidget.OnChangedListener() {

                        @Override
                        public void onChanged(SubtitleTrack.RenderingWidget subtitleWidget) {
                            invalidate();
                        }
                    };
                }

                // A surface view skips draw() by default; this turns drawing on so draw() runs
                // while a widget is set.
                setWillNotDraw(false);
                subtitleWidget.setOnChangedListener(changedListener);
                if (attachedToWindow) {
                    subtitleWidget.onAttachedToWindow();
                    // Layout is requested so onLayout sizes the new widget to the padded area.
                    requestLayout();
                }
            } else {
                setWillNotDraw(true);
            }

            invalidate();
        }
    }

    @Override
    public Looper getSubtitleLooper() {
        // Subtitle callbacks run on the main thread, where view invalidation is allowed.
        return Looper.getMainLooper();
    }

}
