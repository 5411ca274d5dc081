package com.pelnenia.pelnenia.article;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavonix.tasks.TaskRunner;
import com.crashlytics.android.Crashlytics;
import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.api.ApiClient;
import com.pelnenia.pelnenia.database.Article;
import com.pelnenia.pelnenia.fragments.base.ApiRequestsFragment;
import com.pelnenia.pelnenia.util2.AppPreferences;
import com.pelnenia.pelnenia.util2.DeepLinkHandler;
import com.pelnenia.pelnenia.views.FullScreenChromeClient;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Shows one article in a WebView with a banner ad under it, and keeps Disqus comment and login
 * flows inside the view.
 */
public class WebArticleFragment extends ApiRequestsFragment{
	public Article article;
	String articleUrl;

	WebView webView;

	private PublisherAdView adView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_article_web, null);
		webView = (WebView)layout.findViewById(R.id.article_web);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(createChromeClient(layout));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Third-party cookies are off by default from API 21, and the Disqus login and
			// comments carry their session in them.
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		// Loads before the ad setup below, so the article request is not held back by it.
		loadArticle();

		final RelativeLayout adContainer = (RelativeLayout)layout.findViewById(R.id.web_ad_view);
		// The ad space stays hidden until an ad actually loads, so a failed ad leaves no blank
		// strip.
		adContainer.setVisibility(View.GONE);
		// A view made again drops the ad view of the previous one
		if(adView != null) {
			adView.destroy();
		}
		adView = new PublisherAdView(getContext());
		adView.setAdSizes(AdSize.BANNER);
		if (getResources().getBoolean(R.bool.isTablet))
			adView.setAdUnitId(getString(R.string.google_ads_tablet));
		else
			adView.setAdUnitId(getString(R.string.google_ads));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		adView.setLayoutParams(params);
		adContainer.addView(adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
				adContainer.setVisibility(View.GONE);
			}
		});
		loadAds();

		return layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This registration is repeated in onResume and removed only in onPause.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(textSizeReceiver, new IntentFilter("ArticleTextSizeChangedNotification"));


		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		ArticlePagerFragment pager = (ArticlePagerFragment)getParentFragment();
		// Registers this page with the parent pager as the current page for back and API request
		// handling.
		pager.webFragment = this;

		// The share item only appears when there is a permalink, since shareArticle appends it to
		// the text.
		if (article != null && article.permalink != null && !article.permalink.isEmpty()) {
			inflater.inflate(R.menu.menu_share, menu);
			menu.findItem(R.id.menu_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onResume() {

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(textSizeReceiver, new IntentFilter("ArticleTextSizeChangedNotification"));

		webView.onResume();

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		webView.onPause();

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(textSizeReceiver);
	}

	@Override
	public void onStop() {
		super.onStop();
		webView.stopLoading();
	}

	@Override
	public void onDestroy() {
		if(adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}

	/**
	 * webLink wins; otherwise the URL is built from postKey, for example postKey "abc" gives the
	 * api_url value followed by "post/abc/".
	 */
	private void loadArticle(){
		if (article != null){

			// Look for the web link first
			articleUrl = null;
			if (article.webLink != null && !article.webLink.isEmpty())
				articleUrl = article.webLink;

			// If no weblink, build our link
			if (articleUrl == null && article.postKey != null && !article.postKey.isEmpty())
				articleUrl = getString(R.string.api_url)+ "post/" + article.postKey + "/";

			// Resets the comment and auth state, so navigation after a reload starts from a clean
			// state.
			inAuthFlow = false;
			commentPosted = false;
			// articleUrl may still be null here when neither webLink nor postKey is set.
			webView.loadUrl(articleUrl, ApiClient.getHeaders());
		}
	}

	private void applyTextSize(){
		if (webView != null) {
			String textSize = AppPreferences.getArticleTextSize();
			// Calls the page's own setSize script with the stored code, for example
			// javascript:setSize('L'); pages without that function ignore it.
			String js = String.format("javascript:setSize('%s')", textSize);
			webView.loadUrl(js);
		}
	}

	private void shareArticle(){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, article.postTitle);
		sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_other, article.postTitle, getString(R.string.sharing_value)) + article.permalink);
		startActivity(sendIntent);
	}

	/**
	 * Targeting keys are only added when the article field is non-null; the "channel" key is
	 * always sent.
	 */
	private void loadAds(){
		if (article != null) {
			PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
			builder = builder.addCustomTargeting("channel", "article");
			if (article.site != null)
				builder = builder.addCustomTargeting("site", article.site);
			if (article.section != null)
				builder = builder.addCustomTargeting("sport", article.section);
			if (article.subcategory != null)
				builder = builder.addCustomTargeting("subcategory", article.subcategory);
			if (article.market != null)
				builder = builder.addCustomTargeting("market", article.market);
			if (article.topic != null)
				builder = builder.addCustomTargeting("team", article.topic);

			PublisherAdRequest adRequest = builder.build();
			// Ad loading is skipped under Espresso tests so ads do not affect them.
			if (!AppPreferences.isRunningEspresso()) {
				adView.loadAd(adRequest);
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////
	// Chrome handling
	//

	private FullScreenChromeClient createChromeClient(View layout){
		final View nonVideoLayout = layout.findViewById(R.id.nonVideoLayout);
		final ViewGroup videoLayout = (ViewGroup)layout.findViewById(R.id.videoLayout);

		return new FullScreenChromeClient(nonVideoLayout, videoLayout) {
			@Override
			public void setFullscreen(boolean fullscreen) {
			}
		};
	}

	// //////////////////////////////////////////////////////////////////////
	// WebClient handling & auth

	private boolean inAuthFlow = false;
	private boolean commentPosted = false;
	private boolean pageFinished = false;

	/**
	 * History is cleared so back does not return to the Disqus login pages.
	 */
	private void reloadAfterLogin(){
		inAuthFlow = false;
		webView.clearHistory();
		loadArticle();
	}

	private WebViewClient webViewClient = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Disqus login completion pages stay in the web view
			String[] loginCompletePrefixes = Arrays.asList(
					  "disqus.com/next/login-success",
					  "disqus.com/_ax/google/complete",
					  "disqus.com/_ax/twitter/complete",
					  "disqus.com/_ax/facebook/complete"
											  ).toArray(new String[0]);
			// Login completion pages must stay in the view, because onPageFinished uses them to
			// reload the article.
			for (String check : loginCompletePrefixes){

				String httpVersion = "http://" + check;
				String httpsVersion = "https://" + check;
				if (url.startsWith(httpVersion) || url.startsWith(httpsVersion))
					return false;
			}

			// After a comment post, the next navigation reloads the article instead of following
			// the post result.
			if (commentPosted) {
				loadArticle();
				// If this is the case, we must have posted a comment so lets reload the article..
				return true;
			} else if (url.endsWith("wp-comments-post.php")) {
				commentPosted = true;
				// Comment posted
				return false;
			} else if (url.equalsIgnoreCase(articleUrl)) {
				// Normal article loading
				return false;
			}else if (url.startsWith("pelnenia://")){
				// Deep links return true even when handling fails, so the WebView never tries to
				// load the pelnenia scheme.
				try{
					// Deeplinks, must be handled by us
					DeepLinkHandler.handleUrl(getActivity().getSupportFragmentManager(), url);
                } catch (Exception e) {
                    Log.e("WebFragment", "Failed to Get Support Fragment Manager " + getActivity());
                    Crashlytics.log(Log.ERROR, "WebFragment", "Failed to Get Support Fragment Manager " + getActivity());
                    Crashlytics.logException(e);
                }
				return true;
			}
			else if (url.contains("disqus.com/logout")){
				// Move on, don't try to open externally or mess with the web view
				return false;
			}
			else if (url.contains("disqus.com/next/login-success")) {
				// Move on, don't try to open externally or mess with the web view
				return false;
			}
			else if (url.contains("disqus.com/_ax/google/complete")) {
				// Move on, don't try to open externally or mess with the web view
				return false;
			}
			else if (url.contains("disqus.com/_ax/twitter/complete")) {
				// Move on, don't try to open externally or mess with the web view
				return false;
			}
			else if (url.contains("disqus.com/_ax/facebook/complete")) {
				// Move on, don't try to open externally or mess with the web view
				return false;
			}
			else if (url.contains("disqus.com/next/login")) {
				// Once a login starts, unmatched links in later steps stay in the view.
				inAuthFlow = true;
				// Move on, don't try to open externally or mess with the web view
				return false;
			}
			else if (url.contains("disqus.com/_ax/facebook/begin")) {
				inAuthFlow = true;
				// Move on, don't try to open externally or mess with the web view
				return false;
			}
			else if (url.contains("disqus.com/_ax/twitter/begin")) {
				inAuthFlow = true;
				// Move on, don't try to open externally or mess with the web view
				return false;
			}
			else if (url.contains("disqus.com/_ax/google/begin")) {
				inAuthFlow = true;
				// Move on, don't try to open externally or mess with the web view
				return false;
			}
			// If we're still in an auth flow, don't intercept.
			else if (inAuthFlow) {
				return false;
			}
			// Once the page has finished loading, other links open externally.
			else if (pageFinished){
				// startActivity needs an attached fragment; the link is swallowed either way.
				if (isAdded()) {
					try {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} catch (Exception e) {
						Log.e("WebFragment", "Open URL " + url + " Error: " + e.getMessage());
                        Crashlytics.log(Log.ERROR, "WebFragment", "Open URL " + url + " Error: " + e.getMessage());
                        Crashlytics.logException(e);
                    }
				}
				return true;
			}
			else{
				// Anything else loads in the web view.
				return false;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Set once and never reset, so links on reloaded pages also open outside the view.
			pageFinished = true;

			// Reload the article shortly after a Disqus login completes
			String[] loginCompletePrefixes = Arrays.asList(
					"disqus.com/next/login-success",
					"disqus.com/_ax/google/complete",
					"disqus.com/_ax/twitter/complete",
					"disqus.com/_ax/facebook/complete"
											  ).toArray(new String[0]);
			for (String check : loginCompletePrefixes){

				String httpVersion = "http://" + check;
				String httpsVersion = "https://" + check;
				// The one-second delay gives the login page time to settle before the article
				// reloads.
				if (url.startsWith(httpVersion) || url.startsWith(httpsVersion))
					TaskRunner.runDelayed(1000, new TaskRunner.Task(){
						@Override
						public void run() {
							reloadAfterLogin();
						}
					});
			}

			// Runs on every finished page, so the stored text size also applies after reloads.
			applyTextSize();
		}

	};

	////////////////////////////////////////////////////////////////////////
	// When text size changes

	private BroadcastReceiver textSizeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			applyTextSize();
		}
	};

	////////////////////////////////////////////////////////////////////////
	// Share

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_share: {
				shareArticle();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Steps the WebView back and reports true if it had history; this has a side effect and is not
	 * only a query.
	 */
	public boolean canGoBack(){
		if (webView.canGoBack()){
			webView.goBack();
			return true;
		}
		return false;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// API Requests
	//

	@Override
	public List<HashMap<String, String>> getApiRequests() {
		List<HashMap<String, String>> requests = new ArrayList<>();

		HashMap<String, String> request = new HashMap<>();
		// A null URL is reported with a placeholder text so the entry is never empty.
		if (articleUrl != null)
			request.put("Article URL", articleUrl);
		else
			request.put("Article URL", "Unknown Getting Nil Value");
		requests.add(request);

		return requests;
	}
}
