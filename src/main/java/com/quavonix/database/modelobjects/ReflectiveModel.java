/*
 * Derives a table's layout from a model class's public fields by reflection: the column list, the
 * primary key name and type, the SQL type of each field, and dates parsed from strings. The field
 * list, key name and key type are computed on first use and cached per instance, and
 * getSortedFields and getPrimaryType both depend on getPrimaryKey.
 */
package com.quavonix.database.modelobjects;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * A is the type of the primary value returned by getPrimaryValue and getFieldValue.
 */
public abstract class ReflectiveModel<T extends BaseModel, A> {

    /**
     * These caches are filled on first use; null means not yet computed.
     */
    private Field privateSortedFields[];
    private Type privatePrimaryType;
    private String privatePrimaryKey;
    /**
     * Public, so getFields lists it; it backs the implicit id key and the fallback of
     * getPrimaryValue.
     */
    public long id;

    /**
     * Returns a new one-element list that the caller may change.
     */
    public List<String> wrapInList(String value) {
        List<String> toReturn = new ArrayList<String>();
        toReturn.add(value);
        return toReturn;
    }

    public abstract T getParent();

    /**
     * Lists public fields, inherited ones included, sorted by name ignoring case, so columns keep
     * a stable order. id is kept only when it is the key, and serialVersionUID and names starting
     * with $ are dropped.
     */
    public Field[] getSortedFields() {
        if (privateSortedFields == null) {
            Vector<Object> vector = new Vector<>();
            for (Field field : this.getClass().getFields()) {
                if (!field.getName().equals("id") || getPrimaryKey().equals("id")) {
                    if (!field.getName().equals("serialVersionUID")) {
                        if (!field.getName().startsWith("$")) {
                            vector.add(field);
                        }
                    }
                }
            }

            privateSortedFields = new Field[vector.size()];
            vector.copyInto(privateSortedFields);
            Arrays.sort(privateSortedFields, new Comparator<Field>() {
                @Override
                public int compare(Field lhs, Field rhs) {
                    return compareNames(lhs, rhs);
                }

                public int compareNames(Field lhs, Field rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
        }
        return privateSortedFields;
    }

    public String getTableName() {
        // The simple class name is the table name, so renaming the class points the model at a
        // different table.
        return getClass().getSimpleName();
    }

    /**
     * Long for the implicit id, else the declared type of the key field; when no field matches it
     * stays null and is searched again on each call.
     */
    public Type getPrimaryType() {
        if (privatePrimaryType == null) {
            String primaryKey = getPrimaryKey();

            if (!primaryKey.equalsIgnoreCase("id")) {
                for (Field field : getSortedFields()) {
                    if (primaryKey.equalsIgnoreCase(field.getName())) {
                        privatePrimaryType = field.getType();
                        return privatePrimaryType;
                    }

                }
            } else {
                privatePrimaryType = Long.class;
            }
        }

        return privatePrimaryType;
    }

    // A public field named "<ClassName>ID" is the primary key; otherwise the implicit "id" column is used.
    public String getPrimaryKey() {
        if (privatePrimaryKey == null) {
            // For example class Post with a field postId gives the key postId, spelled as the
            // field is.
            String potentialKey = getClass().getSimpleName() + "ID";
            for (Field field : getClass().getFields()) {
                if (potentialKey.equalsIgnoreCase(field.getName())) {
                    privatePrimaryKey = field.getName();
                    return privatePrimaryKey;
                }
            }

            privatePrimaryKey = "id";
        }
        return privatePrimaryKey;
    }

    /**
     * Reads the key field of this instance, or returns id when no field matches or the read fails.
     */
    public A getPrimaryValue() {
        String primaryKey = getPrimaryKey();

        for (Field field : getSortedFields()) {
            if (primaryKey.equalsIgnoreCase(field.getName())) {
                try {
                    return this.getFieldValue(field);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        return (A)Long.valueOf(id);
    }

    /**
     * Fields of every type that has a column (see getSqlType) are read boxed; other types log and
     * yield null, so callers must handle null.
     */
    public A getFieldValue(Field field) throws IllegalAccessException {

        Object value = null;

        if (getSqlType(field.getType()) != null) {
            value = field.get(this);
        }
        return (A)value;
    }

    /**
     * long and Date map to REAL and booleans to INTEGER; any other type gives null, which leaves
     * the field without a column.
     */
    public String getSqlType(Class<?> type) {

        String sqlType = null;

        if (type == String.class) {
            sqlType = "TEXT";
        } else if ((type == Integer.class) || (type == int.class)) {
            sqlType = "INTEGER";
        } else if ((type == Boolean.class) || (type == boolean.class)) {
            sqlType = "INTEGER";
        } else if ((type == Float.class) || (type == float.class)) {
            sqlType = "REAL";
        } else if ((type == Double.class) || (type == double.class)) {
            sqlType = "REAL";
        } else if ((type == Long.class) || (type == long.class)) {
            sqlType = "REAL";
        } else if (type == Date.class) {
            sqlType = "REAL";
        } else {
            Log.d("Unknown Type", type.toString());
        }

        return sqlType;
    }

    /**
     * Subclasses can return a different pattern per field; the default wants a date, a literal T,
     * the time and a zone.
     */
    public String getDateFormat(String fieldName) {
        return "yyyy-MM-dd'T'HH:mm:ssz";
    }

    /**
     * Builds a new formatter on each call and returns null when the text does not fit the pattern.
     */
    public Date parseDate(String fieldName, String serializedDate)
    {
        Date returnDate = null;
        SimpleDateFormat inDateFormatter = new SimpleDateFormat(getDateFormat(fieldName));
        try {
            returnDate = inDateFormatter.parse(serializedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return returnDate;
    }
}
