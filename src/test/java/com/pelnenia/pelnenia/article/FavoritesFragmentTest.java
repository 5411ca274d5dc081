/*
 * Checks how FavoritesFragment merges its tag results with its text-search results. It calls the
 * private handleResults through reflection and reads the titles the grid adapter ends up with.
 * Each merge feeds one list of each kind, and the expected titles run newest first.
 */
package com.pelnenia.pelnenia.article;

import com.pelnenia.pelnenia.AppTestBase;
import com.pelnenia.pelnenia.adapters.ArticleListAdapter;
import com.pelnenia.pelnenia.database.Article;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class FavoritesFragmentTest extends AppTestBase {

    private static Article article(String title, int hour) {
        Article article = new Article();
        article.postTitle = title;
        // The hour becomes the date's offset in hours from the epoch, so articles are compared by
        // hour alone.
        article.postDate = new Date(hour * 3600000L);
        return article;
    }

    private static List<String> merged(FavoritesFragment feed, Method handleResults, List<Article> tagged, List<Article> found) throws Exception {
        // The tag list goes first with false and the text-search list second with true; the
        // adapter is read only after both.
        handleResults.invoke(feed, new ArrayList<>(tagged), 30, false);
        handleResults.invoke(feed, new ArrayList<>(found), 30, true);
        List<String> titles = new ArrayList<>();
        for (Article article : ((ArticleListAdapter) feed.gridView.getAdapter()).articles) {
            titles.add(article.postTitle);
        }
        return titles;
    }

    @Test
    public void mergeIsCutAtTheNewerOfTheTwoOldestItems() throws Exception {
        FavoritesFragment feed = (FavoritesFragment) launch(null).get().getSupportFragmentManager().findFragmentByTag("fragment");
        Method handleResults = FavoritesFragment.class.getDeclaredMethod("handleResults", List.class, int.class, boolean.class);
        handleResults.setAccessible(true);

        // tag results end later than the text search's: the older search item is past the cut
        assertEquals(Arrays.asList("t10", "s9", "t8"), merged(feed, handleResults,
                Arrays.asList(article("t8", 8), article("t10", 10)), Arrays.asList(article("s5", 5), article("s9", 9))));
        // the text search's end later: the older tag items are cut
        assertEquals(Arrays.asList("s12", "t10", "s9"), merged(feed, handleResults,
                Arrays.asList(article("t10", 10), article("t2", 2)), Arrays.asList(article("s9", 9), article("s12", 12))));
        // one side empty: all of the other, by date
        assertEquals(Arrays.asList("s9", "s5"), merged(feed, handleResults,
                Collections.<Article>emptyList(), Arrays.asList(article("s5", 5), article("s9", 9))));
        assertEquals(Arrays.asList("t10", "t8"), merged(feed, handleResults,
                Arrays.asList(article("t8", 8), article("t10", 10)), Collections.<Article>emptyList()));
    }
}
