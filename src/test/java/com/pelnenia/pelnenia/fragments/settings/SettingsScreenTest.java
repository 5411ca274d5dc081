/*
 * Walks through the settings screen inside LeftMenuActivity: the push switch row, rows with and
 * without a URL, a refresh while the API is down, and the privacy row's in-app browser. The screen
 * is reached by clicking a left-menu entry, and the rows are the ones the test data provides.
 */
package com.pelnenia.pelnenia.fragments.settings;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;

import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.AppDelegate;
import com.pelnenia.pelnenia.AppTestBase;
import com.pelnenia.pelnenia.activities.LeftMenuActivity;
import com.pelnenia.pelnenia.util2.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;



import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the settings screen. */
public class SettingsScreenTest extends AppTestBase {

    @Test
    public void pushSwitchUrlRowsAndRefreshFailure() throws Exception {
        final LeftMenuActivity activity = launch(null).get();
        ListView menu = (ListView) activity.findViewById(R.id.left_menu_list);
        // Position 3, the fourth menu entry, opens the settings list.
        menu.performItemClick(null, 3, 3);
        idleUntil(() -> activity.findViewById(R.id.settings_list) != null);
        ListView list = (ListView) activity.findViewById(R.id.settings_list);
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment");
        assertEquals(5, list.getCount()); // push, privacy, newsletter, spacer, footer

        // Row "Push Notifications" (value "1") has the switch, on since first launch; off is stored
        Switch push = (Switch) list.getAdapter().getView(0, null, list).findViewById(R.id.cell_notification_switch);
        assertEquals(View.VISIBLE, push.getVisibility());
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(AppPreferences.isPushEnabled());
        ((AppDelegate) activity.getApplication()).logout();
        assertFalse(((Switch) list.getAdapter().getView(0, null, list).findViewById(R.id.cell_notification_switch)).isChecked());
        // Rows other than push hide the switch.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.cell_notification_switch).getVisibility());

        // "coming soon" is no URL: nothing opens
        list.performItemClick(null, 2, 2);
        idleUntil(() -> true);
        // No back stack entry means no screen was pushed.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Refresh with the API unreachable: the error dialog
        stopServer();
        // startServer sits in finally so the API is back for the steps after this one, even if the
        // dialog never shows.
        try {
            settings.onRefresh();
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            startServer();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.settings_refresh_error_title), shadowOf(dialog).getTitle().toString());
        // The refresh indicator is cleared on failure too.
        assertFalse(settings.swipeRefreshLayout.isRefreshing());

        // The privacy row opens the in-app browser titled with its name
        list.performItemClick(null, 1, 1);
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("Browser") != null);
        BrowserFragment browser = (BrowserFragment) activity.getSupportFragmentManager().findFragmentByTag("Browser");
        // The browser loads the row's URL.
        assertEquals("https://www.example.com/privacy", shadowOf(browser.webView).getLastLoadedUrl());
        Button title = (Button) activity.getActionBar().getCustomView().findViewById(R.id.nav_bar_title);
        assertEquals("Privacy Policy", title.getText().toString());
    }
}
