/*
 * Exercises the model library's table creation, JSON upsert, ordered and filtered queries,
 * deletes, field defaults and rollback, through the app's Settings model and a Game model defined
 * here. load feeds a JSON array to loadArray and waits for its completion. It returns the saved
 * row ids, or null after a failed save. names renders Settings rows as name=url/sortOrder for
 * compact comparison.
 */
package com.quavonix.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.pelnenia.pelnenia.AppTestBase;
import com.pelnenia.pelnenia.database.modelobjects.Settings;
import com.quavonix.database.modelobjects.BaseModel;
import com.quavonix.database.modelobjects.JsonModelSaver;
import com.quavonix.database.modelobjects.QueryOrder;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The model library through the app's Settings model and the database AppDelegate sets up. */
public class ModelLibraryTest extends AppTestBase {

    /** A model with boxed and date fields whose values on a new instance are the column defaults. */
    public static class Game extends BaseModel<Game> {
        public Integer score = 3;
        public Boolean home = true;
        public Double spread = 1.5;
        /**
         * played keeps 5000 ms when the JSON date can't be parsed.
         */
        public Date played = new Date(5000);
        public String team;

        @Override
        public Game newInstance() {
            return new Game();
        }
    }

    private static List<Object> load(String json) throws Exception {
        return load(new Settings(), json);
    }

    // The completion's models: null when the save failed
    private static List<Object> load(BaseModel model, String json) throws Exception {
        // A list holds the result so the anonymous completion can set it, and idleUntil then waits
        // for its first call.
        final List<List<Object>> saved = new ArrayList<>();
        model.loadArray((JsonArray) new JsonParser().parse(json), null, new JsonModelSaver.Completion() {
            @Override
            public void onComplete(List<Object> models) {
                saved.add(models);
            }
        });
        idleUntil(() -> !saved.isEmpty());
        return saved.get(0);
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
        // The table is built from Settings' fields, here in alphabetical order, with the primary
        // key id last and only sortOrder given a default of 0.
        assertEquals("CREATE TABLE Settings ( logo TEXT, name TEXT, settingsGroup TEXT, sortOrder INTEGER DEFAULT 0,"
                + " type TEXT, url TEXT, id INTEGER PRIMARY KEY AUTOINCREMENT )", cursor.getString(0));
        cursor.close();
        // The connection goes back through closeDatabase, pairing openDatabase.
        DatabaseHolder.SharedDatabase.closeDatabase(database);

        List<Object> first = load("[{'setting_name': 'Alerts', 'setting_group': 'settings', 'setting_value': '1', 'sort_key': 2},"
                + " {'setting_name': 'Privacy', 'setting_group': 'settings', 'setting_value': 'https://a/p', 'sortKey': 1},"
                + " {'setting_name': 'Terms', 'setting_group': 'settings', 'setting_value': 'https://a/t'}]");
        // New rows get ids 1 to 3 in array order. Privacy's 'sortKey' also sets sortOrder to 1, as
        // the query below shows.
        assertEquals(Arrays.<Object>asList(1L, 2L, 3L), first);

        // Alerts is found by its name and group, Privacy by its key; both change in place.
        List<Object> second = load("[{'setting_name': 'Alerts', 'setting_group': 'settings', 'setting_value': '0', 'sort_key': 5},"
                + " {'id': 2, 'setting_value': 'https://a/p2'}, {'setting_name': 'Alerts', 'setting_group': 'other'}]");
        // The first element matches row 1 on name and group and updates it. The second matches row
        // 2 by id and changes only its URL. The third has a new group, so it is inserted as row 4.
        assertEquals(Arrays.<Object>asList(1L, 2L, 4L), second);

        Settings model = new Settings();
        // Rows in the 'settings' group come sorted by sortOrder descending (5, 1, 0), then by name
        // ascending.
        List<?> rows = model.query(Arrays.asList(new QueryOrder("sortOrder", false), new QueryOrder("name", true)),
                "settingsGroup = 'settings'");
        assertEquals("Alerts=0/5 Privacy=https://a/p2/1 Terms=https://a/t/0", names(rows));

        // The WHERE clause is passed as given, so rows 2 and 3 are deleted.
        model.deleteRows(model.getPrimaryKey() + " NOT IN (1,4)");
        // Row 4 set only its name and group, so its url is null and its sortOrder 0.
        assertEquals("Alerts=0/5 Alerts=null/0", names(model.query(Arrays.asList(new QueryOrder("id", true)), null)));
    }

    @Test
    public void boxedAndDateFieldsGiveDefaultsAndAnUnparsedDateIsLeftOut() throws Exception {
        SQLiteDatabase database = DatabaseHolder.SharedDatabase.openDatabase();
        // Game is not part of the database AppDelegate sets up, so its table is created here.
        new Game().createTable(database);
        DatabaseHolder.SharedDatabase.closeDatabase(database);

        assertEquals(2, load(new Game(), "[{'team': 'A', 'played': 'never'},"
                + " {'team': 'B', 'score': 9, 'home': false, 'played': '2016-01-14T03:12:00GMT'}]").size());
        StringBuilder rows = new StringBuilder();
        for (Object row : new Game().query(Arrays.asList(new QueryOrder("id", true)), null)) {
            // query returns instances of the model's own type, so each row casts to Game.
            Game game = (Game) row;
            rows.append(game.team).append(' ').append(game.score).append(' ').append(game.home).append(' ')
                    .append(game.spread).append(' ').append(game.played.getTime()).append(' ');
        }
        // Missing score, home and spread come back as the initial values 3, true and 1.5.
        assertEquals("A 3 true 1.5 5000 B 9 false 1.5 1452741120000", rows.toString().trim());
    }

    @Test
    public void nonObjectElementsAreSkippedAndAFailedSaveRollsBackAndReportsNull() throws Exception {
        load("[{'setting_name': 'Alerts', 'setting_group': 'settings', 'setting_value': '1'}]");
        // 'skip' is dropped and the object updates row 1, so only that id comes back.
        assertEquals(Arrays.<Object>asList(1L),
                load("['skip', {'setting_name': 'Alerts', 'setting_group': 'settings', 'setting_value': '0'}]"));

        // The non-numeric sort_key fails the save. The whole batch, Terms included, is rolled
        // back, and the completion gets null.
        assertNull(load("[{'setting_name': 'Terms', 'setting_group': 'settings'},"
                + " {'setting_name': 'Bad', 'setting_group': 'settings', 'sort_key': 'first'}]"));
        // Alerts has value 0 from the second load, and the rolled-back Terms is absent.
        assertEquals("Alerts=0/0", names(new Settings().query(null, null)));
        // Terms now gets id 2, the id the rolled-back insert would have taken.
        assertEquals(Arrays.<Object>asList(2L), load("[{'setting_name': 'Terms', 'setting_group': 'settings'}]"));
    }
}
