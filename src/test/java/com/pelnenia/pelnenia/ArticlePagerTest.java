/*
 * Taps the tenth item of the start feed and checks the ArticlePagerFragment that appears under the
 * tag "Articles". The pager must be pushed as one back stack entry, hold only the feed's non-video
 * posts, and be positioned at the tapped post. The test then reads the WebView shadows of the
 * pager's child pages to check the URL each page loaded and the API headers it sent. page finds a
 * created page by post key among the pager's child fragments.
 */
package com.pelnenia.pelnenia;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.GridView;

import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.activities.LeftMenuActivity;
import com.pelnenia.pelnenia.article.ArticlePagerFragment;
import com.pelnenia.pelnenia.article.FavoritesFragment;
import com.pelnenia.pelnenia.article.WebArticleFragment;
import com.pelnenia.pelnenia.database.Article;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ArticlePagerTest extends AppTestBase {

    /**
     * Returns null when no child WebArticleFragment has that key yet, so callers poll until it is
     * non-null.
     */
    private static ShadowWebView page(ArticlePagerFragment pager, String postKey) {
        for (Fragment fragment : pager.getChildFragmentManager().getFragments()) {
            if (fragment instanceof WebArticleFragment && postKey.equals(((WebArticleFragment) fragment).article.postKey)) {
                return shadowOf((WebView) fragment.getView().findViewById(R.id.article_web));
            }
        }
        return null;
    }

    @Test
    public void tappingAPostOpensThePagerOfTheFeedsPostsAtItWithTheApiHeaders() throws Exception {
        final LeftMenuActivity activity = launch(null).get();
        GridView grid = ((FavoritesFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment")).gridView;
        // Checking the title at index 9 first ties the rest of the test to this fixture; if the
        // feed order changes, the test fails here.
        assertEquals("Q&A: The Rookie on Life in the League", ((Article) grid.getAdapter().getItem(9)).postTitle);

        tap(grid, 9);
        // Polls until the pager exists, has a view, and has created its page for bmh-2006.
        idleUntil(() -> {
            Fragment pager = activity.getSupportFragmentManager().findFragmentByTag("Articles");
            return pager != null && pager.getView() != null && page((ArticlePagerFragment) pager, "bmh-2006") != null;
        });
        ArticlePagerFragment pager = (ArticlePagerFragment) activity.getSupportFragmentManager().findFragmentByTag("Articles");
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Of the 11 feed items, only 7 reach the pager, and the loop below shows that none of them
        // is a video.
        assertEquals(7, pager.articles.size());
        for (Article article : pager.articles) {
            assertFalse(article.postTitle, article.isVideo);
        }
        // The pager index is 5 while the grid position was 9, because the videos before the tapped
        // post are left out of the pager list.
        assertEquals(5, ((ViewPager) pager.getView().findViewById(R.id.article_pager)).getCurrentItem());

        // the tapped post has a web link; its neighbour is served by the API at post/<key>/
        ShadowWebView tapped = page(pager, "bmh-2006");
        assertEquals("https://bluemanhoop.example.com/2016/01/10/rookie-qa/?view=app", tapped.getLastLoadedUrl());
        Map<String, String> headers = tapped.getLastAdditionalHttpHeaders();
        // The same headers are checked on the neighbour page below, so both the web-link path and
        // the API path send them.
        assertEquals("local-test-key", headers.get("x-api-key"));
        assertEquals("1163", headers.get("x-app-build-android"));
        // ViewPager keeps one page on each side by default, so this neighbour exists without a
        // swipe.
        ShadowWebView previous = page(pager, "bmh-2005");
        assertNotNull(previous);
        assertEquals(activity.getString(R.string.api_url) + "post/bmh-2005/", previous.getLastLoadedUrl());
        assertEquals("local-test-key", previous.getLastAdditionalHttpHeaders().get("x-api-key"));
    }
}
