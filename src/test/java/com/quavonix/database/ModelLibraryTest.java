package com.quavonix.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.pelnenia.pelnenia.AppTestBase;
import com.pelnenia.pelnenia.database.modelobjects.Settings;
import com.quavonix.database.modelobjects.JsonModelSaver;
import com.quavonix.database.modelobjects.QueryOrder;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The model library through the app's Settings model and the database AppDelegate sets up. */
public class ModelLibraryTest extends AppTestBase {

    private static List<Object> load(String json) throws Exception {
        final List<Object>[] saved = new List[1];
        new Settings().loadArray((JsonArray) new JsonParser().parse(json), null, new JsonModelSaver.Completion() {
            @Override
            public void onComplete(List<Object> models) {
                saved[0] = models;
            }
        });
        idleUntil(() -> saved[0] != null);
        return saved[0];
    }

    private static String names(List<?> rows) {
        StringBuilder names = new StringBuilder();
        for (Object row : rows) {
            Settings settings = (Settings) row;
            names.append(settings.name).append('=').append(settings.url).append('/').append(settings.sortOrder).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void tableFromFieldsUpsertByKeyAndFilterQueryAndDelete() throws Exception {
        SQLiteDatabase database = DatabaseHolder.SharedDatabase.openDatabase();
        Cursor cursor = database.rawQuery("SELECT sql FROM sqlite_master WHERE name = 'Settings'", null);
        cursor.moveToFirst();
        assertEquals("CREATE TABLE Settings ( logo TEXT, name TEXT, settingsGroup TEXT, sortOrder INTEGER DEFAULT 0,"
                + " type TEXT, url TEXT, id INTEGER PRIMARY KEY AUTOINCREMENT )", cursor.getString(0));
        cursor.close();
        DatabaseHolder.SharedDatabase.closeDatabase(database);

        List<Object> first = load("[{'setting_name': 'Alerts', 'setting_group': 'settings', 'setting_value': '1', 'sort_key': 2},"
                + " {'setting_name': 'Privacy', 'setting_group': 'settings', 'setting_value': 'https://a/p', 'sortKey': 1},"
                + " {'setting_name': 'Terms', 'setting_group': 'settings', 'setting_value': 'https://a/t'}]");
        assertEquals(Arrays.<Object>asList(1L, 2L, 3L), first);

        // Alerts is found by its name and group, Privacy by its key; both change in place.
        List<Object> second = load("[{'setting_name': 'Alerts', 'setting_group': 'settings', 'setting_value': '0', 'sort_key': 5},"
                + " {'id': 2, 'setting_value': 'https://a/p2'}, {'setting_name': 'Alerts', 'setting_group': 'other'}]");
        assertEquals(Arrays.<Object>asList(1L, 2L, 4L), second);

        Settings model = new Settings();
        List<?> rows = model.query(Arrays.asList(new QueryOrder("sortOrder", false), new QueryOrder("name", true)),
                "settingsGroup = 'settings'");
        assertEquals("Alerts=0/5 Privacy=https://a/p2/1 Terms=https://a/t/0", names(rows));

        model.deleteRows(model.getPrimaryKey() + " NOT IN (1,4)");
        assertEquals("Alerts=0/5 Alerts=null/0", names(model.query(Arrays.asList(new QueryOrder("id", true)), null)));
    }
}
