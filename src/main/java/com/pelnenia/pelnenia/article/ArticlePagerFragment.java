/*
 * Shows a list of articles as swipeable pages, each page a WebArticleFragment built on demand by a
 * FragmentStatePagerAdapter from the articles list, and adds a menu item that cycles the stored
 * article text size. The pager position is saved in currentPage on pause and restored when the
 * adapter is attached again. On Lollipop and later the adapter is attached in onResume, guarded by
 * needsPagerSetup, instead of in onCreateView. Back presses and API request display are passed to
 * webFragment, which a page sets to itself when it builds its options menu.
 */
package com.pelnenia.pelnenia.article;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.activities.LeftMenuActivity;
import com.pelnenia.pelnenia.database.Article;
import com.pelnenia.pelnenia.fragments.base.ApiRequestsFragment;
import com.pelnenia.pelnenia.util2.Analytics;
import com.pelnenia.pelnenia.util2.AppPreferences;

import java.util.List;

public class ArticlePagerFragment extends ApiRequestsFragment {

	FragmentStatePagerAdapter pagerAdapter;
	ViewPager pager;

	/**
	 * Index of the page to show when the adapter is attached; refreshed from the pager in onPause.
	 */
	public int currentPage = 0;

	public WebArticleFragment webFragment = null;

	public List<Article> articles;

	public enum TextSize {
		Small,
		Medium,
		Large;

		/**
		 * Any code other than S, M or L yields Medium.
		 */
		public static TextSize fromCode(String code){
			TextSize size = Medium;
			switch (code){
				case "S": size = Small; break;
				case "M": size = Medium; break;
				case "L": size = Large; break;
			}
			return size;
		}
		/**
		 * Gives the one-letter code kept in preferences, so fromCode(size.toString()) returns the
		 * same size.
		 */
		public String toString(){
			String code = "M";
			switch (this){
				case Small: code = "S"; break;
				case Medium: code = "M"; break;
				case Large: code = "L"; break;
			}
			return code;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_article_page, null);

		// A new adapter is built for each new view, and needsPagerSetup is raised so onResume
		// attaches it on Lollipop and later.
		setupPager();
		needsPagerSetup = true;
		pager = (ViewPager) layout.findViewById(R.id.article_pager);
		// Below Lollipop the adapter is attached here at once, and currentPage restores the
		// position saved in onPause.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(currentPage);
		}
		return layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_text_size, menu);
		menu.findItem(R.id.menu_text_size).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onResume() {
		super.onResume();

		Analytics.trackScreen("Article");
		((LeftMenuActivity)getActivity()).setNavTitle(null);
		((LeftMenuActivity)getActivity()).setDrawerEnabled(true);

		// The flag stops later resumes that have no new view from resetting the adapter and
		// jumping back to currentPage.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && needsPagerSetup ) {
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(currentPage);
			needsPagerSetup = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		((LeftMenuActivity)getActivity()).setDrawerEnabled(false);

		// Saved so that a rebuilt view reopens on the same page.
		currentPage = pager.getCurrentItem();
	}

	/**
	 * Steps Small to Medium to Large and back to Small; for example, a stored "L" becomes "S".
	 * Only the preference is written here.
	 */
	private void cycleTextSize(){
		String textSizeString = AppPreferences.getArticleTextSize();
		TextSize currentSize = TextSize.fromCode(textSizeString);
		TextSize newSize;
		switch (currentSize){
			case Small:  newSize = TextSize.Medium;  break;
			case Medium: newSize = TextSize.Large;   break;
			case Large:  newSize = TextSize.Small;   break;
			default:     newSize = TextSize.Medium;  break;
		}
		AppPreferences.setArticleTextSize(newSize.toString());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_text_size: {
				cycleTextSize();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * True only when a page is set and it handled the press by going back in its own history.
	 */
	public boolean canGoBack(){
		if (webFragment != null)
			return webFragment.canGoBack();
		return false;
	}

	@Override
	public void showApiRequests(){
		if (webFragment != null)
			webFragment.showApiRequests();
	}

	private void setupPager(){
		// getItem reads articles when it is called, so the list must be set before the pager asks
		// for pages; getCount reports 0 while the list is null.
		pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()){
			@Override
			public Fragment getItem(int position) {
				WebArticleFragment fragment = new WebArticleFragment();
				fragment.article = articles.get(position);
				return fragment;
			}

			@Override
			public int getCount(){
				return articles == null ? 0 : articles.size();
			}
		};
	}

	/**
	 * Stays true until onResume attaches the adapter on Lollipop and later.
	 */
	boolean needsPagerSetup = true;
}
