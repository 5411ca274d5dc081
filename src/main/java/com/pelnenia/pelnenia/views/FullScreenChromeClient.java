package com.pelnenia.pelnenia.views;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client of the article web view: a full-screen video from the page is shown in
 * videoLayout while nonVideoLayout is hidden, and put back when the page leaves full screen.
 */
public abstract class FullScreenChromeClient extends WebChromeClient {

    private View nonVideoLayout;
    private ViewGroup videoLayout;
    private View videoView;
    private CustomViewCallback videoViewCallback;

    public FullScreenChromeClient(View nonVideoLayout, ViewGroup videoLayout) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (videoView != null) {
            // Already showing one: the new one is declined, as WebChromeClient asks
            callback.onCustomViewHidden();
            return;
        }

        videoView = view;
        videoViewCallback = callback;

        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the page keeps its size and place in the layout while
        // hidden.
        nonVideoLayout.setVisibility(View.INVISIBLE);

        setFullscreen(true);
    }

    @Override
    public void onHideCustomView() {
        // A hide with nothing shown, or a second hide, does nothing.
        if (videoView == null) {
            return;
        }

        videoLayout.removeView(videoView);
        videoLayout.setVisibility(View.GONE);
        nonVideoLayout.setVisibility(View.VISIBLE);

        // The callback is told once the view is out of the layout. Both references are dropped so
        // that the next onShowCustomView is accepted.
        videoViewCallback.onCustomViewHidden();
        videoView = null;
        videoViewCallback = null;

        setFullscreen(false);
    }

    /**
     * Called after each switch: true once the video is in place, false once the page is back.
     */
    public abstract void setFullscreen(boolean fullscreen);
}
