/*
 * Checks a full settings reload. First loadArray writes a changed News row and an extra Gone row.
 * Then WebServiceHelper.loadSettings runs while the test waits for the SettingsUpdatedNotification
 * local broadcast. Afterwards the Gone row is deleted, News keeps its database id but holds the
 * reloaded values, the table is back to 12 rows, and the open left menu shows new row objects.
 * find returns the first Settings row with the given name.
 */
package com.pelnenia.pelnenia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.activities.LeftMenuActivity;
import com.pelnenia.pelnenia.api.WebServiceHelper;
import com.pelnenia.pelnenia.database.modelobjects.Settings;
import com.quavonix.database.modelobjects.JsonModelSaver;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingsLoadTest extends AppTestBase {

    private static Settings find(String name) {
        // The name is placed between double quotes without escaping, so a name containing a quote
        // would break the query.
        return (Settings) new Settings().findFirst(null, "name == \"" + name + "\"");
    }

    @Test
    public void reloadUpdatesRowsInPlaceDeletesStaleOnesAndBroadcasts() throws Exception {
        LeftMenuActivity activity = launch(null).get();
        final ListView menu = (ListView) activity.findViewById(R.id.left_menu_list);
        // Kept so that assertNotSame at the end can show the menu was given new row objects.
        final Object shownNews = menu.getAdapter().getItem(0);
        // Its id is compared after the reload to show the row was updated in place.
        Settings news = find("News");
        assertEquals(12, new Settings().query(null, null).size());

        // a changed row and a row the API no longer has
        final AtomicInteger saved = new AtomicInteger();
        // Saving finishes asynchronously; the completion receives the saved models, and a count of
        // 2 means both rows were written.
        new Settings().loadArray(new JsonParser().parse("[{\"setting_group\": \"mainnav\", \"setting_name\": \"News\", \"setting_value\": \"old\"},"
                + "{\"setting_group\": \"mainnav\", \"setting_name\": \"Gone\", \"setting_value\": \"x\"}]").getAsJsonArray(), null,
                new JsonModelSaver.Completion() {
                    @Override
                    public void onComplete(List<Object> models) {
                        saved.set(models.size());
                    }
                });
        idleUntil(() -> saved.get() == 2);
        // setting_value ends up in the url field, as the "old" value shows.
        assertEquals("old", find("News").url);

        final AtomicInteger broadcasts = new AtomicInteger();
        final AtomicInteger loaded = new AtomicInteger();
        // Registered before loadSettings so that a broadcast sent during the load is counted.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter("SettingsUpdatedNotification"));
        WebServiceHelper.getInstance().loadSettings(new WebServiceHelper.SettingsLoadCallback() {
            @Override
            public void onSettingsLoaded() {
                loaded.incrementAndGet();
            }

            @Override
            public void onResult(boolean didTimeout) {
            }
        });
        // The broadcast marks the end of the load; onResult is left empty.
        idleUntil(() -> broadcasts.get() == 1);

        assertEquals(1, loaded.get());
        assertTrue(WebServiceHelper.getInstance().settingsLoaded);
        assertEquals("byline", WebServiceHelper.getInstance().byline);
        assertNull(find("Gone"));
        // Back to 12: Gone was removed and News was updated rather than added a second time.
        assertEquals(12, new Settings().query(null, null).size());
        Settings reloaded = find("News");
        assertEquals(news.id, reloaded.id);
        // The reloaded url replaces the "old" value written above.
        assertTrue(reloaded.url, reloaded.url.endsWith("/api/posts?vertical=basketball"));
        assertEquals("mainnav", reloaded.settingsGroup);
        // the open left menu re-read its rows
        assertNotSame(shownNews, menu.getAdapter().getItem(0));
        assertEquals(4, menu.getCount());
    }
}
