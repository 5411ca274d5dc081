/*
 * Runs the article screens end to end inside LeftMenuActivity: opening feed items, the text-size
 * and share menu items, link handling in the article web view, video playback and deep links. tap
 * finds a feed cell by post key and clicks it. open launches a fresh activity, taps the article
 * and returns the pager's page for that key, so each test starts with the chosen article showing.
 */
package com.pelnenia.pelnenia.article;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.GridView;

import com.brightcove.player.view.BaseVideoView;
import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.AppTestBase;
import com.pelnenia.pelnenia.activities.LeftMenuActivity;
import com.pelnenia.pelnenia.database.Article;
import com.pelnenia.pelnenia.util2.AppPreferences;
import com.pelnenia.pelnenia.util2.DeepLinkHandler;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7-10: text size, share, links inside an article, video. */
public class ArticleActionsTest extends AppTestBase {

    /**
     * Set by open, or by launch in each test; tap reads the feed grid from it.
     */
    private LeftMenuActivity activity;

    /** Taps the feed cell of the article with that key. */
    private void tap(String postKey) throws Exception {
        GridView grid = (GridView) activity.findViewById(R.id.article_grid);
        // The search runs over the adapter's items, so a cell needn't be laid out to be found, and
        // a key missing from the feed fails the test.
        for (int i = 0; i < grid.getCount(); i++) {
            if (postKey.equals(((Article) grid.getAdapter().getItem(i)).postKey)) {
                grid.performItemClick(null, i, i);
                idleUntil(() -> true);
                return;
            }
        }
        fail(postKey + " not in the feed");
    }

    /** Opens the article's pager and returns its page. */
    private WebArticleFragment open(String postKey) throws Exception {
        activity = launch(null).get();
        tap(postKey);
        ArticlePagerFragment pager = (ArticlePagerFragment) activity.getSupportFragmentManager().findFragmentByTag("Articles");
        // The pager can hold several pages, so the page is picked by post key and then checked to
        // be the current item.
        WebArticleFragment page = (WebArticleFragment) pager.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WebArticleFragment && ((WebArticleFragment) f).article.postKey.equals(postKey))
                .findFirst().get();
        assertSame(page.article, pager.articles.get(pager.pager.getCurrentItem()));
        return page;
    }

    @Test
    public void textSizeItemCyclesStoresAndSetsThePageSize() throws Exception {
        WebArticleFragment page = open("bmh-2001");
        // Three taps run the whole cycle L, S, M. Each tap stores the code and sends it to the
        // page as a setSize call.
        for (String size : new String[]{"L", "S", "M"}) {
            assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_text_size));
            idleUntil(() -> true);
            assertEquals(size, AppPreferences.getArticleTextSize());
            assertEquals("javascript:setSize('" + size + "')", shadowOf(page.webView).getLastLoadedUrl());
        }
        // An unknown stored code counts as Medium
        AppPreferences.getPreferences().edit().putString("kArticleTextSize", "XL").apply();
        shadowOf(activity).clickMenuItem(R.id.menu_text_size);
        // "XL" is read as M, so the next size is L, the same as the first tap above.
        assertEquals("L", AppPreferences.getArticleTextSize());
    }

    @Test
    public void shareSendsTitleAndPermalinkAndNeedsAPermalink() throws Exception {
        WebArticleFragment page = open("bmh-2001");
        RoboMenu menu = new RoboMenu(activity);
        // The options menu is built into a RoboMenu so its items can be inspected.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNotNull(menu.findItem(R.id.menu_share));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_share));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(page.article.postTitle, sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the title, a fixed phrase and the article's permalink.
        assertEquals(page.article.postTitle + " via Blue Man Hoop: "
                + "https://bluemanhoop.example.com/2016/01/14/blue-men-top-harbor-city/", sent.getStringExtra(Intent.EXTRA_TEXT));

        // bmh-2004 has no permalink: no share item
        activity.onBackPressed();
        idleUntil(() -> true);
        tap("bmh-2004");
        menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // Without a permalink the share item is left out, while text size stays.
        assertNull(menu.findItem(R.id.menu_share));
        assertNotNull(menu.findItem(R.id.menu_text_size));
    }

    @Test
    public void tagSearchLinkOpensSearchFeedAndOutsideLinksOpenOutsideAfterLoad() throws Exception {
        WebArticleFragment page = open("bmh-2002");
        // The page loads from the API base URL plus "post/<key>/", not from the article's web
        // link.
        assertEquals(activity.getString(R.string.api_url) + "post/bmh-2002/", shadowOf(page.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        String outside = "https://elsewhere.example.com/story";

        // Before the page has loaded, links load in the view
        assertFalse(client.shouldOverrideUrlLoading(page.webView, outside));
        assertNull(shadowOf(activity).getNextStartedActivity());
        client.onPageFinished(page.webView, page.articleUrl);
        // After the load, the same link goes to an ACTION_VIEW intent and returns true, so the
        // WebView doesn't load it.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, outside));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(outside, view.getDataString());

        // A tagsearch link opens the Search screen with the last path part as both the query and
        // the bar title.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "pelnenia://tagsearch/rose"));
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("Search") != null);
        final FavoritesFragment search = (FavoritesFragment) activity.getSupportFragmentManager().findFragmentByTag("Search");
        assertEquals("rose", search.searchQuery);
        idleUntil(() -> search.gridView.getCount() > 0);
        Button title = (Button) activity.getActionBar().getCustomView().findViewById(R.id.nav_bar_title);
        assertEquals("rose", title.getText().toString());
    }

    @Test
    public void videoWithoutPolicyKeyShowsItsErrorAndACompleteVideoPlays() throws Exception {
        activity = launch(null).get();
        tap("vid-9004");
        // vid-9004 has no policy key, so tapping it shows the error dialog instead of playing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.video_error_policy_key_message), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        activity.onBackPressed();
        idleUntil(() -> true);

        tap("vid-9001");
        VideoFragment video = (VideoFragment) activity.getSupportFragmentManager().findFragmentByTag("Videos");
        BaseVideoView player = (BaseVideoView) video.getView().findViewById(R.id.brightcove_video_view);
        // The player holds the tapped video by its id and is already playing.
        assertEquals("4700000000001", player.getCurrentVideo().getId());
        assertTrue(player.isPlaying());
    }

    @Test
    public void deepLinksSayWhetherTheyOpenedAnArticle() throws Exception {
        activity = launch(null).get();
        FragmentManager manager = activity.getSupportFragmentManager();
        // With a non-numeric id, this link opens no article.
        assertFalse(DeepLinkHandler.handleUrl(manager, "pelnenia://post?id=first&post_id=2"));
        // A single slash after the scheme is still accepted.
        assertTrue(DeepLinkHandler.handleUrl(manager, "pelnenia:/post?id=1&post_id=2"));
        // A link with a web host and path opens an article whose web link is that host and path
        // under https.
        assertTrue(DeepLinkHandler.handleUrl(manager, "pelnenia://bluemanhoop.example.com/2016/01/14/story/"));
        idleUntil(() -> true);
        ArticlePagerFragment pager = (ArticlePagerFragment) manager.findFragmentByTag("Article");
        assertEquals("https://bluemanhoop.example.com/2016/01/14/story/", pager.articles.get(0).webLink);
    }
}
