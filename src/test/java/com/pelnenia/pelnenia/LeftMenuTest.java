/*
 * Walks the left menu. A main-nav row replaces the root screen with that item's feed, whose Feeds
 * action opens a right drawer of secondary navs. The Settings row swaps in SettingsFragment
 * without adding a back stack entry. At the root, both home and back open the slide menu; one
 * level deeper, home pops the back stack instead. Each check after a tap polls with idleUntil,
 * because the new screen and its articles arrive only after the main looper runs.
 */
package com.pelnenia.pelnenia;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;

import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.activities.LeftMenuActivity;
import com.pelnenia.pelnenia.adapters.ArticleListAdapter;
import com.pelnenia.pelnenia.article.FavoritesFragment;
import com.pelnenia.pelnenia.database.Article;
import com.pelnenia.pelnenia.database.modelobjects.Settings;
import com.pelnenia.pelnenia.fragments.settings.BrowserFragment;
import com.pelnenia.pelnenia.fragments.settings.SettingsFragment;
import com.quavonix.menu.SlideMenu;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LeftMenuTest extends AppTestBase {

    @Test
    public void menuRowsShowTheirScreensHomeAndBackOpenTheMenuAtTheRoot() throws Exception {
        final LeftMenuActivity activity = launch(null).get();
        final FragmentManager fragments = activity.getSupportFragmentManager();
        // The cast requires the SlideMenu to be the decor view's first child.
        SlideMenu drawer = (SlideMenu) ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        ListView menu = (ListView) activity.findViewById(R.id.left_menu_list);

        // a main-nav row shows that item's feed
        drawer.showMenu(0);
        tap(menu, 1);
        assertFalse(drawer.isMenuShowing());
        idleUntil(() -> {
            Fragment shown = fragments.findFragmentByTag("fragment");
            GridView grid = shown.getView() == null ? null : (GridView) shown.getView().findViewById(R.id.article_grid);
            // A fragment can exist before its view does, hence the null check; the feed counts as
            // ready only at exactly four articles.
            return shown instanceof FavoritesFragment && grid != null && grid.getCount() == 4;
        });
        FavoritesFragment feed = (FavoritesFragment) fragments.findFragmentByTag("fragment");
        assertEquals("Videos", feed.rootSettings.name);
        for (Article article : ((ArticleListAdapter) feed.gridView.getAdapter()).articles) {
            assertTrue(article.postTitle, article.isVideo);
        }
        // it is the only root screen, and the Feeds action opens its drawer with its secondary feeds
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_favorites));
        DrawerLayout feeds = (DrawerLayout) feed.getView().findViewById(R.id.menu_layout);
        // The drawer slides open over animation frames; settle runs them so isDrawerOpen becomes
        // true.
        SearchTest.settle(feeds);
        assertTrue(feeds.isDrawerOpen(Gravity.RIGHT));
        ListView secondary = (ListView) feed.getView().findViewById(R.id.right_menu_list);
        assertEquals("Highlights", ((Settings) secondary.getAdapter().getItem(secondary.getCount() - 1)).name);

        // the Settings row shows the settings screen
        tap(menu, 3);
        idleUntil(() -> fragments.findFragmentByTag("fragment") instanceof SettingsFragment);
        // Zero entries: the Settings screen replaced the root without being pushed.
        assertEquals(0, fragments.getBackStackEntryCount());

        // home at the root opens the menu
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(drawer.isMenuShowing());
        drawer.hideMenu();

        // deeper, home goes back
        tap((ListView) activity.findViewById(R.id.settings_list), 1);
        // Row 1 of the settings list pushes a BrowserFragment as one back stack entry.
        idleUntil(() -> fragments.getBackStackEntryCount() == 1 && fragments.findFragmentByTag("Browser") instanceof BrowserFragment);
        // With an entry on the back stack, home pops it instead of opening the menu.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idleUntil(() -> fragments.getBackStackEntryCount() == 0 && fragments.findFragmentByTag("Browser") == null);
        assertFalse(drawer.isMenuShowing());

        // back at the root opens the menu
        activity.onBackPressed();
        // With nothing to pop, back opens the menu and leaves SettingsFragment shown rather than
        // finishing the activity.
        assertTrue(drawer.isMenuShowing());
        assertTrue(fragments.findFragmentByTag("fragment") instanceof SettingsFragment);
    }
}
