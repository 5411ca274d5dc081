package com.quavonix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database. An app subclasses it with its own onCreate and onUpgrade; the
 * holder made last is the one that SharedDatabase opens and closes.
 */
public abstract class DatabaseHolder extends SQLiteOpenHelper {

    private static DatabaseHolder sharedHolder;

    private int openCount = 0;

    public DatabaseHolder(Context context, String name, int version) {
        super(context, name, null, version);
        // The holder made last replaces any earlier one for SharedDatabase.
        sharedHolder = this;
    }

    /**
     * Opens may come from several threads and users at once; the database stays open until the
     * last user has closed it. Without a holder openDatabase gives null.
     */
    public static class SharedDatabase {

        public static SQLiteDatabase openDatabase() {
            DatabaseHolder holder = sharedHolder;
            return holder != null ? holder.acquire() : null;
        }

        public static void closeDatabase(SQLiteDatabase database) {
            DatabaseHolder holder = sharedHolder;
            if (holder != null) {
                holder.release();
            }
        }
    }

    private synchronized SQLiteDatabase acquire() {
        // Opened inside the lock, so a close in release cannot fall between the open and the
        // count.
        SQLiteDatabase database = getWritableDatabase();
        openCount++;
        return database;
    }

    private synchronized void release() {
        // A close with no matching open leaves the count at zero and closes again.
        if (openCount > 0) {
            openCount--;
        }
        if (openCount == 0) {
            close();
        }
    }
}
