package com.pelnenia.pelnenia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quavonix.database.DatabaseHolder;
import com.pelnenia.pelnenia.database.modelobjects.Settings;

/**
 * The app's database: one table per model, made from the model's fields. A new version drops
 * the tables and makes them again (the settings are reloaded from the API at every start).
 */
public class DatabaseSetup extends DatabaseHolder {

    private static final String DATABASE_NAME = "pelnenia.db";
    /**
     * Raising this runs onUpgrade, which drops every table and makes it again, so stored rows are
     * lost.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseSetup(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        new Settings().createTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only the settings table exists, so it is the only one dropped before onCreate remakes
        // it.
        new Settings().dropTable(database);
        onCreate(database);
    }
}
