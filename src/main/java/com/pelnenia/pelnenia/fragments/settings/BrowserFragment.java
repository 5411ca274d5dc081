/*
 * Shows a WebView loading the URL of the Settings entry held in settings, with JavaScript and DOM
 * storage on, and pauses, resumes and stops the WebView along with the fragment. The caller must
 * assign settings before the view is created, because onCreateView reads its url and onResume
 * reads its name.
 */
package com.pelnenia.pelnenia.fragments.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.activities.LeftMenuActivity;
import com.pelnenia.pelnenia.database.modelobjects.Settings;
import com.pelnenia.pelnenia.fragments.base.ApiRequestsFragment;
import com.pelnenia.pelnenia.util2.Analytics;

public class BrowserFragment extends ApiRequestsFragment {
    WebView webView;
    public Settings settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browser_web, null);
        webView = (WebView)view.findViewById(R.id.browser_web);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);

        webView.getSettings().setDomStorageEnabled(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // setAcceptThirdPartyCookies exists only from API 21.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        webView.loadUrl(settings.url);
        return view;
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
        // After tracking the screen, the title is set from settings.name, which requires the host
        // activity to be a LeftMenuActivity.
        Analytics.trackScreen("Web Browser");
        ((LeftMenuActivity)getActivity()).setNavTitle(settings.name);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any page still loading once the fragment is no longer visible.
        webView.stopLoading();
    }

}
