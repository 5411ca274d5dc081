/*
 * Creates, drops and clears the model's SQLite table, using the reflective field list to write the
 * CREATE TABLE statement. Column types come from getSqlType and defaults from the field values of
 * the instance that calls createTable. deleteRows opens and closes its own shared connection,
 * while the other operations take a database the caller holds open.
 */
package com.quavonix.database.modelobjects;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quavonix.database.DatabaseHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class TableModel<T extends BaseModel, A> extends ReflectiveModel<T, A> {

    /**
     * Writes one column per sorted field that has a SQL type, in sorted order, then an id column
     * when no own key was marked. For example fields PostID (an int, the key) and Title (a String
     * set to "") give CREATE TABLE Post ( PostID INTEGER PRIMARY KEY, Title TEXT DEFAULT '' ).
     */
    public void createTable(SQLiteDatabase database) {
        if (checkDatabase(database)) {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE ");
            builder.append(getTableName());
            builder.append(" ( ");

            Boolean first = true;
            Boolean primarySet = false;
            String primaryKey = getPrimaryKey();
            List<String> createdFields = new ArrayList<>();

            for (Field field : getSortedFields()) {
                String sqlType = getSqlType(field.getType());
                if (sqlType != null) {
                    // id is never written here, so it cannot clash with the implicit column; the
                    // list guards against two public fields of one name, as when a subclass field
                    // hides an inherited one.
                    if (!field.getName().equals("id") && !createdFields.contains(field.getName())) {
                        if (first) {
                            first = false;
                        } else {
                            builder.append(", ");
                        }
                        createdFields.add(field.getName());
                        builder.append(field.getName());
                        builder.append(" ");
                        builder.append(sqlType);
                        // Only the first field named exactly as the key gets PRIMARY KEY, and the
                        // key column takes no DEFAULT.
                        if (!primarySet && field.getName().equals(primaryKey)) {
                            primarySet = true;
                            builder.append(" PRIMARY KEY");
                            // SQLite accepts AUTOINCREMENT only on an INTEGER PRIMARY KEY, so this
                            // suits only integer keys.
                            if (isAutoIncrement()) {
                                builder.append(" AUTOINCREMENT");
                            }
                        } else {
                            String defaultValue = null;
                            try {
                                // The default is the instance's current value, so what createTable
                                // writes depends on the fields at that moment.
                                defaultValue = this.getDefaultValue(field);
                            } catch (IllegalAccessException ignored) {

                            }
                            if (defaultValue != null) {
                                builder.append(" DEFAULT ");
                                builder.append(defaultValue);
                            }
                        }
                    }
                }
            }
            // Without an own primary key field the table gets the implicit id column.
            if (!primarySet) {
                if (!first) builder.append(", ");
                builder.append("id INTEGER PRIMARY KEY AUTOINCREMENT");
            }
            builder.append(" )");
            Log.d("SQL Create", builder.toString());
            database.execSQL(builder.toString());
        }
    }

    public void dropTable(SQLiteDatabase database) {
        if (checkDatabase(database)) {
            // IF EXISTS makes dropping a missing table a no-op.
            database.execSQL("DROP TABLE IF EXISTS ".concat(getTableName()));
        }
    }

    /**
     * Renders the field's current value as a SQL literal, or null when it is null or of an unknown
     * type. Strings are quoted, booleans become 1 or 0, and primitive numbers always yield a
     * default, such as 0 for an unset int.
     */
    public String getDefaultValue(Field field) throws IllegalAccessException {

        String defaultValue = null;

        Object instanceValue = getFieldValue(field);
        if (instanceValue != null) {

            Class<?> fieldType = field.getType();
            if (fieldType == String.class) {
                defaultValue = "'" + field.get(this) + "'";
            } else if ((fieldType == Integer.class) || (fieldType == int.class)) {
                defaultValue = instanceValue + "";
            } else if ((fieldType == Boolean.class) || (fieldType == boolean.class)) {
                defaultValue = (Boolean) instanceValue ? "1" : "0";
            } else if ((fieldType == Float.class) || (fieldType == float.class)) {
                defaultValue = instanceValue + "";
            } else if ((fieldType == Double.class) || (fieldType == double.class)) {
                defaultValue = instanceValue + "";
            } else if ((fieldType == Long.class) || (fieldType == long.class)) {
                defaultValue = instanceValue + "";
            } else if (fieldType == Date.class) {
                // Dates are stored as their milliseconds.
                defaultValue = ((Date) instanceValue).getTime() + "";
            } else {
                Log.d("Unknown Type", fieldType.toString());
            }
        }

        return defaultValue;
    }

    /**
     * Only a null database fails; a closed one is logged but still passes.
     */
    public boolean checkDatabase(SQLiteDatabase database) {
        if (database == null) {
            Log.d(getClass().getSimpleName(), "Database Not Found");
            return false;
        }

        if (!database.isOpen()) {
            Log.d(getClass().getSimpleName(), "Database is Closed");
        }

        return true;
    }

    /**
     * Off by default; override to add AUTOINCREMENT to an own key.
     */
    public boolean isAutoIncrement() {
        return false;
    }

    /**
     * Opens the shared database for this one statement and closes it even when the delete throws;
     * a null database does nothing.
     */
    public void deleteRows(String whereClause) {
        SQLiteDatabase database = DatabaseHolder.SharedDatabase.openDatabase();
        if (checkDatabase(database)) {

            try {
                executeDelete(whereClause, database);
            } finally {
                DatabaseHolder.SharedDatabase.closeDatabase(database);
            }
        }
    }

    /**
     * The clause is added as written, with no arguments bound, and null deletes every row. It
     * takes an open database so it can run inside a caller's transaction.
     */
    public void executeDelete(String whereClause, SQLiteDatabase database) {

        StringBuilder builder = new StringBuilder();
        builder.append("DELETE FROM ");
        builder.append(this.getTableName());

        if (whereClause != null) {
            builder.append(" WHERE ");
            builder.append(whereClause);
        }
        database.execSQL(builder.toString());
    }
}
