/*
 * Opens the feed's right drawer, types "rose" into its search box and sends the keyboard's search
 * action. It checks that the drawer closes, that the title bar shows the query, and what the feed
 * then holds. The recorded API requests show two queries: a text search on video posts and a tag
 * search, whose results are merged. settle, used here and by LeftMenuTest, runs the drawer's
 * animation frames.
 */
package com.pelnenia.pelnenia;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.activities.LeftMenuActivity;
import com.pelnenia.pelnenia.adapters.ArticleListAdapter;
import com.pelnenia.pelnenia.article.FavoritesFragment;
import com.pelnenia.pelnenia.database.Article;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestBase {

    /** Runs the drawer's animation frames (the frame drawing that would call computeScroll). */
    static void settle(DrawerLayout drawer) {
        // 20 steps of 50 ms advance one second of looper time, and after each step computeScroll
        // moves the drawer on.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    @Test
    public void closingTheDrawerSearchesVideoTitlesAndTagsMergedByDate() throws Exception {
        LeftMenuActivity activity = launch(null).get();
        final FavoritesFragment feed = (FavoritesFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment");
        final ArticleListAdapter adapter = (ArticleListAdapter) feed.gridView.getAdapter();
        DrawerLayout drawer = (DrawerLayout) feed.getView().findViewById(R.id.menu_layout);

        // Sends the Feeds item id to the fragment's own menu handler, which opens the right
        // drawer.
        feed.onOptionsItemSelected(new RoboMenuItem(R.id.menu_favorites));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        EditText box = (EditText) feed.getView().findViewById(R.id.right_menu_search);
        box.setText("rose");
        // Runs the box's editor-action handling as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        // Polls until the merged results replace the feed.
        idleUntil(() -> adapter.articles != null && adapter.articles.size() > 0);

        // text search on the video nav finds the video; the tag search finds it and two older posts,
        // which the merge cuts at the video search's oldest item
        List<Article> shown = adapter.articles;
        // Both entries carry the video's title; the two older posts from the tag search are not
        // shown.
        assertEquals(2, shown.size());
        for (Article article : shown) {
            assertEquals("Rose Dunk Highlights vs Harbor City", article.postTitle);
        }
        assertEquals("rose", ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.nav_bar_title)).getText().toString());
        List<HashMap<String, String>> requests = feed.getApiRequests();
        // Request 0 is the video text query and request 1 the tag query, each stored under its own
        // key.
        String videoQuery = requests.get(0).get("Articles Video Query URL");
        assertTrue(videoQuery, videoQuery.contains("/api/posts?post_type=video&") && videoQuery.contains("s=rose"));
        String tagQuery = requests.get(1).get("Articles Query URL");
        assertTrue(tagQuery, tagQuery.contains("/api/?") && tagQuery.contains("post_tags=rose"));
    }
}
