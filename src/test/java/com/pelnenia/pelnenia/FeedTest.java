/*
 * Checks the start feed's grid against the fixture articles: cell title, site or byline, a play
 * button only on the video, and an age shown in whole years. It then calls loadMore, checks that
 * the request limit grows from 30 to 60, and waits until the adapter swaps its list. Finally it
 * taps a secondary nav in the right drawer and waits for the two recap posts, then checks the
 * title bar and the new request URL. text reads a TextView from a cell; url reads the first value
 * of the first recorded API request.
 */
package com.pelnenia.pelnenia;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.activities.LeftMenuActivity;
import com.pelnenia.pelnenia.adapters.ArticleListAdapter;
import com.pelnenia.pelnenia.article.FavoritesFragment;
import com.pelnenia.pelnenia.database.modelobjects.Settings;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FeedTest extends AppTestBase {

    static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    static String url(FavoritesFragment feed) {
        // Takes the first value in iteration order of the first request map.
        return feed.getApiRequests().get(0).values().iterator().next();
    }

    @Test
    public void feedShowsApiArticlesLoadsMoreAndSwitchesSecondaryNav() throws Exception {
        LeftMenuActivity activity = launch(null).get();
        final FavoritesFragment feed = (FavoritesFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment");
        final GridView grid = feed.gridView;
        TextView title = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.nav_bar_title);

        // the root's "All News" secondary nav: every basketball article, newest first
        assertEquals(11, grid.getCount());
        // A null convertView makes the adapter inflate a new cell for this position.
        View video = grid.getAdapter().getView(0, null, grid);
        assertEquals("Rose Dunk Highlights vs Harbor City", text(video, R.id.cell_article_title));
        assertEquals("Blue Man Hoop TV", text(video, R.id.cell_article_site));
        assertEquals(View.VISIBLE, video.findViewById(R.id.cell_article_play_button).getVisibility());
        View post = grid.getAdapter().getView(2, null, grid);
        assertEquals("Blue Men Top Harbor City 104\u201398 Behind Late Rally", text(post, R.id.cell_article_title));
        assertEquals("By Dana Ortiz", text(post, R.id.cell_article_site));
        assertEquals(View.GONE, post.findViewById(R.id.cell_article_play_button).getVisibility());
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Parsing in UTC makes the age independent of the JVM's time zone.
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long minutes = (System.currentTimeMillis() - utc.parse("2016-01-14 03:12:00").getTime()) / 60000;
        // 525600 is 60 × 24 × 365 minutes, so this counts whole years; e.g. 5,300,000 minutes
        // gives 10 and the cell must read "10y".
        assertEquals((minutes / 525600) + "y", text(post, R.id.cell_article_time));

        // load more asks for the next 30 on top of the first 30
        assertTrue(url(feed), url(feed).endsWith("/api/posts?vertical=basketball&limit=30"));
        final ArticleListAdapter adapter = (ArticleListAdapter) grid.getAdapter();
        // Keeps the old list so the poll below can detect, by identity, that the adapter got a new
        // one.
        final Object shown = adapter.articles;
        feed.loadMore();
        assertTrue(url(feed), url(feed).endsWith("/api/posts?vertical=basketball&limit=60"));
        idleUntil(() -> adapter.articles != shown);
        // The count is still 11 after the reload, so only the list swap shows that loadMore
        // finished.
        assertEquals(11, grid.getCount());

        // another secondary nav in the right drawer switches the feed
        ListView navs = (ListView) feed.getView().findViewById(R.id.right_menu_list);
        assertEquals("Game Recaps", ((Settings) navs.getAdapter().getItem(2)).name);
        // Position 2 of the right drawer list, checked above to be "Game Recaps".
        tap(navs, 2);
        idleUntil(() -> grid.getCount() == 2);
        assertEquals("Blue Men Top Harbor City 104\u201398 Behind Late Rally", adapter.articles.get(0).postTitle);
        assertEquals("Recap: Blue Men Fall in Overtime at Lakeside", adapter.articles.get(1).postTitle);
        assertEquals("Game Recaps", title.getText().toString());
        assertTrue(url(feed), url(feed).endsWith("/api/posts?vertical=basketball&topic=recap&limit=30"));
    }
}
