package com.quavonix.database.modelobjects;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quavonix.database.DatabaseHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads the rows of this model's table back into model objects and names the JSON keys a field
 * is read from. Where clauses and orders are SQL given by the callers and are used as given.
 */
public abstract class ModelBinder extends TableModel<BaseModel, Object> {

    // The field's own name; subclasses add further names to the returned list.
    public List<String> getColumnNames(String fieldName) {
        return wrapInList(fieldName);
    }

    public <M extends BaseModel> List<M> query(List<QueryOrder> orders, String where) {
        // A null where gives every row. Null or empty orders leave the order to SQLite.
        return queryRows(orders, where, null);
    }

    public BaseModel findFirst(List<QueryOrder> orders, String where) {
        // Limit 1 lets SQLite stop at the first row.
        List<BaseModel> rows = queryRows(orders, where, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private <M extends BaseModel> List<M> queryRows(List<QueryOrder> orders, String where, String limit) {
        List<M> rows = new ArrayList<>();
        // An open database that passes checkDatabase is closed in the finally below, so the shared
        // count goes back.
        SQLiteDatabase database = DatabaseHolder.SharedDatabase.openDatabase();
        if (checkDatabase(database)) {
            try {
                Cursor cursor = database.query(getTableName(), null, where, null, null, null, buildOrderBy(orders), limit);
                try {
                    while (cursor.moveToNext()) {
                        // newInstance gives an object of the model's own class. The cast to M is
                        // unchecked.
                        M model = (M) getParent().newInstance();
                        readRow(model, cursor);
                        rows.add(model);
                    }
                } finally {
                    cursor.close();
                }
            } finally {
                DatabaseHolder.SharedDatabase.closeDatabase(database);
            }
        }
        return rows;
    }

    // Fills each public field from the column of its name; "id" is among them when it is the key.
    private void readRow(BaseModel model, Cursor cursor) {
        for (Field field : model.getSortedFields()) {
            // A field with no column of its name, or a NULL column, keeps the value newInstance
            // gave it.
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Object value = readColumn(cursor, index, field.getType());
            if (value != null) {
                try {
                    field.set(model, value);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The key value of the first row matching the clause, as the key's type (Long for the
     * implicit id), or null when no row matches.
     */
    public Object selectPrimaryValue(String primaryKey, Type primaryType, List<QueryOrder> orders, String where, SQLiteDatabase database) {
        Object value = null;
        // Uses the caller's open database and leaves it open. Only the key column is read.
        Cursor cursor = database.query(getTableName(), new String[]{primaryKey}, where, null, null, null, buildOrderBy(orders), "1");
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                // primaryType must be a Class; any other Type fails this cast.
                value = readColumn(cursor, 0, (Class<?>) primaryType);
            }
        } finally {
            cursor.close();
        }
        return value;
    }

    // One value per clause, in the clauses' order; a null clause gives null.
    public List<Object> selectPrimaryValues(String primaryKey, Type primaryType, List<QueryOrder> orders, List<String> whereClauses, SQLiteDatabase database) {
        List<Object> values = new ArrayList<>();
        for (String where : whereClauses) {
            // A null clause is not queried, but it still holds its place in the list.
            values.add(where == null ? null : selectPrimaryValue(primaryKey, primaryType, orders, where, database));
        }
        return values;
    }

    public Number countRows(String where, SQLiteDatabase database) {
        // A null where counts every row.
        return DatabaseUtils.queryNumEntries(database, getTableName(), where);
    }

    private String buildOrderBy(List<QueryOrder> orders) {
        if (orders == null || orders.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (QueryOrder order : orders) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            // Put in unquoted, so it must be a column name as SQLite reads it.
            builder.append(order.getField());
            builder.append(order.isAscending() ? " ASC" : " DESC");
        }
        return builder.toString();
    }

    // Reads a column as the field type it was written from (Date as its milliseconds).
    private Object readColumn(Cursor cursor, int index, Class<?> type) {
        Object value = null;

        if (type == String.class) {
            value = cursor.getString(index);
        } else if ((type == Integer.class) || (type == int.class)) {
            value = cursor.getInt(index);
        } else if ((type == Boolean.class) || (type == boolean.class)) {
            // Booleans are stored as integers; any non-zero value reads as true.
            value = cursor.getInt(index) != 0;
        } else if ((type == Float.class) || (type == float.class)) {
            value = cursor.getFloat(index);
        } else if ((type == Double.class) || (type == double.class)) {
            value = cursor.getDouble(index);
        } else if ((type == Long.class) || (type == long.class)) {
            value = cursor.getLong(index);
        } else if (type == Date.class) {
            // The column holds milliseconds since the epoch.
            value = new Date(cursor.getLong(index));
        } else {
            // Other types give null, so readRow leaves such fields unset.
            Log.d("Unknown Type", String.valueOf(type));
        }

        return value;
    }
}
