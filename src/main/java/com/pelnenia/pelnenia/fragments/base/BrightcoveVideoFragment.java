package com.pelnenia.pelnenia.fragments.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brightcove.player.event.Default;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventLogger;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.LifecycleUtil;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.player.view.BrightcovePlayerFragment;

/**
 * Lists fragmentSaveInstanceState as an event this class handles, so the listener registered in
 * onSaveInstanceState can act as its default handler.
 */
@ListensFor(events = "fragmentSaveInstanceState")
public class BrightcoveVideoFragment extends Fragment {
    /**
     * TAG holds the simple name of BrightcovePlayerFragment, not of this class.
     */
    public static final String TAG = BrightcovePlayerFragment.class.getSimpleName();

    private EventLogger eventLogger;
    private LifecycleUtil lifecycleUtil;

    /* Subclasses of this class must assign their BrightcoveVideoView to this member variable. */
    protected BaseVideoView videoView;

    /**
     * @see Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every lifecycle forward checks for null because lifecycleUtil only exists after
        // onCreateView; callbacks that run before it, or when the view was never created, skip the
        // utility.
        if (lifecycleUtil != null) {
            lifecycleUtil.onActivityCreated(savedInstanceState);
        }
    }

    /**
     * @see Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment supplies the root view here; subclasses provide their own layout and
        // set videoView before calling this method.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (videoView == null) {
            throw new IllegalStateException("brightcoveVideoView must be assigned before calling onCreateView().");
        }
        // Create (or restore) the lifecycle utility.
        lifecycleUtil = new LifecycleUtil(videoView);
        // Pass the view and Bundle to the utility and store the saved instance
        // state if needed.
        lifecycleUtil.onCreateView(savedInstanceState, this);

        // Create and initialize the eventLogger which logs all events received
        // from the video view's event emitter.
        EventEmitter eventEmitter = videoView.getEventEmitter();
        // The logger is kept in a field so it lives as long as the fragment and keeps logging
        // every emitter event, tagged with the concrete subclass name.
        eventLogger = new EventLogger(eventEmitter, true, getClass().getSimpleName());
        return rootView;
    }

    /**
     * @see Fragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        if (lifecycleUtil != null) {
            lifecycleUtil.fragmentOnStart();
        }
    }

    /**
     * @see Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        if (lifecycleUtil != null) {
            lifecycleUtil.fragmentOnPause();
        }
    }

    /**
     * @see Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        if (lifecycleUtil != null) {
            lifecycleUtil.fragmentOnResume();
        }
    }

    /**
     * @see Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lifecycleUtil != null) {
            lifecycleUtil.fragmentOnDestroy();
        }
    }

    /**
     * @see Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (lifecycleUtil != null) {
            lifecycleUtil.onDestroyView();
        }
    }

    /**
     * @see Fragment#onDetach()
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (lifecycleUtil != null) {
            lifecycleUtil.onDetach();
        }
    }

    /**
     * @see Fragment#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
        if (lifecycleUtil != null) {
            lifecycleUtil.fragmentOnStop();
        }
    }

    /**
     * @see Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // This event will occur when the fragment needs to save its current
        // state. The event carries a Bundle that will be stored by the
        // Fragment. Execute the parent class' onSaveInstanceState() method
        // containing the current Bundle.
        videoView.getEventEmitter().on("fragmentSaveInstanceState",
                new EventListener() {
                    // Marked @Default so the parent class only saves the Bundle if no other
                    // listener handles fragmentSaveInstanceState first.
                    @Override
                    @Default
                    public void processEvent(Event event) {
                        BrightcoveVideoFragment.super.onSaveInstanceState(outState);
                    }
                }
        );
        // The utility emits fragmentSaveInstanceState, so the listener above has to be registered
        // before this call or the parent save will not happen.
        if (lifecycleUtil != null) {
            lifecycleUtil.fragmentOnSaveInstanceState(outState);
        }
    }

    /**
     * @see Fragment#onViewStateRestored(android.os.Bundle)
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // The annotation targets API 17; this callback is forwarded to the utility like the
        // others.
        super.onViewStateRestored(savedInstanceState);
        if (lifecycleUtil != null) {
            lifecycleUtil.onViewStateRestored(savedInstanceState);
        }
    }

}
