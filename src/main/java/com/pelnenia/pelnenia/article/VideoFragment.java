/*
 * Plays one article's video. When the view is created, it checks the article for an account id, a
 * policy key and a video id, asks a Brightcove Catalog for the video, and starts it in the view
 * when it arrives. A missing id or a failed lookup shows an error dialog instead, and a null
 * article sends the activity back.
 */
package com.pelnenia.pelnenia.article;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.AppDelegate;
import com.pelnenia.pelnenia.activities.LeftMenuActivity;
import com.pelnenia.pelnenia.database.Article;
import com.pelnenia.pelnenia.fragments.base.BrightcoveVideoFragment;
import com.pelnenia.pelnenia.util2.Analytics;

public class VideoFragment extends BrightcoveVideoFragment {
	public Article article;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_article_video, null);
		// videoView must be assigned here, before loadVideo reads its event emitter.
		videoView = (BrightcoveExoPlayerVideoView)layout.findViewById(R.id.brightcove_video_view);

		super.onCreateView(inflater, container, savedInstanceState);

		loadVideo();

		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The drawer is enabled while the video is shown and disabled again in onPause.
		Analytics.trackScreen("Video");
		((LeftMenuActivity)getActivity()).setNavTitle(null);
		((LeftMenuActivity)getActivity()).setDrawerEnabled(true);
	}

	@Override
	public void onPause() {
		super.onPause();

		((LeftMenuActivity) getActivity()).setDrawerEnabled(false);
	}

	private void loadVideo(){

		if (article != null) {

			// The checks run in the order account id, policy key, video id; the first empty or
			// null one picks the message and stops the load.
			if (article.accountId == null || article.accountId.isEmpty()){
				AppDelegate.showErrorDialog(R.string.video_error_title, R.string.video_error_account_id_message, getActivity());
				return;
			}
			if (article.policyKey == null || article.policyKey.isEmpty()){
				AppDelegate.showErrorDialog(R.string.video_error_title, R.string.video_error_policy_key_message, getActivity());
				return;
			}
			if (article.guid == null || article.guid.isEmpty()){
				AppDelegate.showErrorDialog(R.string.video_error_title, R.string.video_error_video_id_message, getActivity());
				return;
			}

			EventEmitter eventEmitter = videoView.getEventEmitter();

			// The catalog sends its events through the view's emitter and uses the article's
			// account id and policy key for the lookup.
			Catalog catalog = new Catalog(eventEmitter, article.accountId, article.policyKey);

			// The lookup is asynchronous: onVideo adds the video to the view and starts playback,
			// and onError shows the load error.
			catalog.findVideoByID(article.guid, new VideoListener() {
				@Override
				public void onVideo(Video video) {
					videoView.add(video);

					// This starts the requested video upon retrieval.
					videoView.start();
				}

				@Override
				public void onError(String s) {
					AppDelegate.showErrorDialog(R.string.video_error_title, R.string.video_error_load_message, getActivity());
				}
			});
		}
		else{
			// With no article there is nothing to play, so the screen is left through the
			// activity's back handling.
			getActivity().onBackPressed();
		}

	}
}
