/*
 * Launches the app and checks the action bar's custom title and the left menu built from the
 * main-nav settings: four rows, with News and Local as Settings items at positions 0 and 2, and a
 * last row whose cell title reads "Settings".
 */
package com.pelnenia.pelnenia;

import android.widget.ListView;
import android.widget.TextView;

import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.activities.LeftMenuActivity;
import com.pelnenia.pelnenia.database.modelobjects.Settings;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsTheMainNavFromTheApiThenSettings() throws Exception {
        LeftMenuActivity activity = launch(null).get();

        assertNotNull(activity.getActionBar());
        // the start feed is titled with its root's name
        assertEquals("News", ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.nav_bar_title)).getText().toString());
        ListView menu = (ListView) activity.findViewById(R.id.left_menu_list);
        assertEquals(4, menu.getCount());
        assertEquals("News", ((Settings) menu.getAdapter().getItem(0)).name);
        assertEquals("Local", ((Settings) menu.getAdapter().getItem(2)).name);
        // Row 3 is checked through the title of a freshly inflated cell rather than through
        // getItem.
        assertEquals("Settings", ((TextView) menu.getAdapter().getView(3, null, menu)
                .findViewById(R.id.cell_left_menu_title)).getText().toString());
    }
}
