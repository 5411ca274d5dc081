/*
 * Writes JSON objects or arrays into one SQLite table, inserting each object as a new row or
 * updating the row whose primary key it matches. handleRequest and handleRequestWithValues pick
 * loadArray or loadObject, which run saveArray or saveObject on a worker thread inside one
 * transaction and pass the saved primary values to a Completion on the main thread. Each object
 * first gets the global values merged in, is then turned into ContentValues from the model's
 * sorted public fields, and is written by upsertObject. The overridable hooks shouldSaveField,
 * shouldSkipField, buildExtraValues, afterSave and afterSaveAll let subclasses filter fields, add
 * columns and act after writes, on the same database handle as the writes.
 */
package com.quavonix.database.modelobjects;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.quavonix.database.DatabaseHolder;
import com.pelnenia.pelnenia.AppDelegate;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A is the type of a row's primary value; the lists handed to Completion hold such values or row
 * ids, not model instances.
 */
public abstract class JsonModelSaver<T extends BaseModel, A> extends ModelBinder {

    /**
     * Receives the saved primary values on the main thread, or null when the database is missing
     * or the task threw; when the database is missing it is called at once on the calling thread.
     */
    public static interface Completion{
        public void onComplete(List<Object> models);
    }

    /**
     * runInBackground runs on the worker thread inside the open transaction, and onComplete runs
     * on the main looper after that transaction has ended.
     */
    private interface BackgroundTask {
        List<Object> runInBackground(SQLiteDatabase database);

        void onComplete(List<Object> models);
    }

    // Runs the task in one transaction on a worker thread and reports the result on the main thread.
    private void runTask(final BackgroundTask task){
        // The database is opened here and closed only in the main-thread callback, after the
        // worker finishes, so it stays open across the whole task.
        final SQLiteDatabase database = DatabaseHolder.SharedDatabase.openDatabase();
        // checkDatabase rejects only a null database, so there is nothing to close on this path,
        // and onComplete runs synchronously on the caller's thread.
        if (!checkDatabase(database)){
            //Handle Error
            task.onComplete(null);
        }
        else {
            Thread taskThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Object> saved = null;
                    // Every write of one load shares this transaction, so a whole array is
                    // committed together.
                    database.beginTransaction();
                    // A task that throws rolls its transaction back and completes with null, as a
                    // missing database does.
                    try {
                        saved = task.runInBackground(database);
                        database.setTransactionSuccessful();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } finally {
                        database.endTransaction();
                    }
                    // Copied into a final local so the posted Runnable can read it.
                    final List<Object> models = saved;

                    // Posting through a Handler on the main looper moves the close and the
                    // callback to the main thread, so Completion code may touch the UI.
                    Handler mainHandler = new Handler(AppDelegate.getAppContext().getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The database is closed before onComplete, so the callback must not
                            // rely on this handle.
                            DatabaseHolder.SharedDatabase.closeDatabase(database);
                            task.onComplete(models);
                        }
                    });
                }
            });
            taskThread.start();
        }
    }

    /**
     * Same as handleRequestWithValues with no global values.
     */
    public void handleRequest(JsonElement data, Completion completion) {
        handleRequestWithValues(data, null, completion);
    }

    /**
     * Only arrays and objects start a task; any other element, such as a primitive or JSON null,
     * does nothing and the completion is never called.
     */
    public void handleRequestWithValues(JsonElement data, Map<String, Object> globalValues, Completion completion) {
        if (data.isJsonArray()) {
            loadArray(data.getAsJsonArray(), globalValues, completion);
        } else if (data.isJsonObject()) {
            loadObject(data.getAsJsonObject(), globalValues, completion);
        }
    }

    public void loadArray(final JsonArray array, final Map<String, Object> globalValues, final Completion completion){
        runTask(new BackgroundTask() {
            @Override
            public List<Object> runInBackground(SQLiteDatabase database) {
                // Passing true asks upsertObject to re-read the key of rows inserted under a
                // custom primary key, so the list carries a value for each one.
                return saveArray(array, globalValues, true, database);
            }

            @Override
            public void onComplete(List<Object> models) {
                if (completion != null){
                    completion.onComplete(models);
                }
            }
        });
    }

    public void loadObject(final JsonObject object, final Map<String, Object> globalValues, final Completion completion){
        runTask(new BackgroundTask() {
            @Override
            public List<Object> runInBackground(SQLiteDatabase database) {
                // The single result is wrapped in a list so both loads report through the same
                // Completion; the entry is null when no primary value could be found for it.
                List<Object> models = new ArrayList<Object>();
                models.add(saveObject(object, globalValues, true, database));
                return models;
            }

            @Override
            public void onComplete(List<Object> models) {
                if (completion != null){
                    completion.onComplete(models);
                }
            }
        });
    }

    /**
     * Looks up all existing rows in one pass, then upserts each object element with the match at
     * its own array index. Non-object elements are skipped, so the returned list can be shorter
     * than the array and its positions need not line up with the input.
     */
    public List<Object> saveArray(JsonArray array, Map<String, Object> globalValues, boolean returnSavedValues, SQLiteDatabase database) {

        List<Object> models;

        // An empty array writes nothing and skips afterSaveAll.
        if (array.size() == 0) {
            models = new ArrayList<Object>();
        } else {
            List<A> existingModels = findExistingObjects(array, database);
            models = new ArrayList<Object>();

            for (int objectIterator = 0; objectIterator < array.size(); objectIterator++) {
                JsonElement object = array.get(objectIterator);
                if (object.isJsonObject()) {
                    // existingModels is read by array position, which findExistingObjects keeps by
                    // adding a slot for every element; a null match makes upsertObject insert.
                    A model = (A)upsertObject(object.getAsJsonObject(), existingModels.get(objectIterator), globalValues, returnSavedValues, database);
                    models.add(model);
                }
            }
            // Runs once per non-empty array, after every element is written, on the caller's
            // database and transaction.
            afterSaveAll(database);
        }

        return models;
    }

    /**
     * The row is looked up before global values are applied, so a key that arrives only through
     * globalValues is not used for the lookup.
     */
    public Object saveObject(JsonObject object, Map<String, Object> globalValues, boolean returnSavedValue, SQLiteDatabase database) {
        A existingModel = findExistingObject(object, database);
        return upsertObject(object, existingModel, globalValues, returnSavedValue, database);
    }

    /**
     * Merges globalValues into the object, builds the column values, then updates or inserts. The
     * result is the existing primary value on update, the new row id when the key is the implicit
     * id, and otherwise the re-selected primary value, or null when returnSavedObjectAfterWrite is
     * false.
     */
    public Object upsertObject(JsonObject object, Object existingObject, Map<String, Object> globalValues, boolean returnSavedObjectAfterWrite, SQLiteDatabase database) {

        // applyValues changes the passed JsonObject in place.
        object = applyValues(object, globalValues);

        Object upsertedObject = existingObject;
        ContentValues updatedValues = buildContentValues(existingObject, object, database);

        ContentValues extraValues = buildExtraValues(existingObject, object, database);
        if (extraValues != null) {
            // Extra values are added last, so they replace any same-named column built from the
            // fields.
            updatedValues.putAll(extraValues);
        }

        String primaryKey = getPrimaryKey();

        if (existingObject != null) {
            upsertedObject = existingObject;
            // The existing primary value is bound to the placeholder as text; for example a Long
            // key of 42 gives a where clause on PostID with the argument "42".
            database.update(this.getTableName(), updatedValues, primaryKey + " =  ?", new String[]{String.valueOf(existingObject)});
        } else if (primaryKey.equals("id")) {
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
            // becomes the primary value here.
            upsertedObject = database.insert(this.getTableName(), null, updatedValues);
        }
        else {
            database.insert(this.getTableName(), null, updatedValues);

            // insert does not return a custom key, so the row is found again through the key
            // clause in the JSON; it stays null when the JSON has no usable key.
            if (returnSavedObjectAfterWrite)
                upsertedObject = findExistingObject(object, database);
        }

        // afterSave runs only for tables keyed by the implicit id, on both update and insert.
        if (upsertedObject != null && primaryKey.equals("id")) {
            afterSave(upsertedObject, object, database);
        }

        return upsertedObject;
    }

    /**
     * Builds a single-key clause from the object and selects that row's primary value; with no
     * usable key in the JSON it returns null without querying.
     */
    private A findExistingObject(JsonObject object, SQLiteDatabase database) {
        String primaryKey = getPrimaryKey();
        // The key clause is a full SQL clause such as "PostID = '42'", not the bare value.
        String keyClause = getKeyClause(object, primaryKey);
        A selected = null;

        if (keyClause != null) {
            selected = (A)selectPrimaryValue(primaryKey, getPrimaryType(), null, keyClause, database);
        }

        return selected;
    }

    /**
     * Builds one key clause per array position and selects all matching primary values in one
     * call; saveArray reads the result by position.
     */
    private List<A> findExistingObjects(JsonArray array, SQLiteDatabase database) {
        String primaryKey = getPrimaryKey();
        List<A> existingObjects = null;
        List<String> keys = this.wrapInList(primaryKey);
        List<String> queryBlocks = new ArrayList<>();
        Boolean allQueryBlocksEmpty = true;

        // An empty table cannot hold a match, so every slot is left null and no select is made.
        Boolean hasRows = hasRows(database);
        for (int objectIterator = 0; objectIterator < array.size(); objectIterator++) {
            if (!hasRows) {
                // Adding at objectIterator appends, as each pass adds exactly one entry.
                queryBlocks.add(objectIterator, null);
            }
            else {
                JsonElement object = array.get(objectIterator);
                if (object.isJsonObject()) {
                    String keyClause = buildKeyClause(object.getAsJsonObject(), primaryKey, keys);
                    if (allQueryBlocksEmpty && keyClause != null) {
                        allQueryBlocksEmpty = false;
                    }
                    queryBlocks.add(objectIterator, keyClause);
                } else {
                    // A non-object element keeps its null slot, so later indices stay in step.
                    queryBlocks.add(objectIterator, null);
                }
            }
        }

        if (!allQueryBlocksEmpty) {
            // At least one element has a key, so the select is made; the null slots are passed
            // along with the others.
            existingObjects = (List<A>)selectPrimaryValues(primaryKey, getPrimaryType(), null, queryBlocks, database);
        } else {
            // Every slot is null here, so the list of null clauses doubles as a list of no matches
            // and each element is inserted; for example three objects into an empty table give
            // [null, null, null].
            existingObjects = (List<A>) queryBlocks;
        }

        return existingObjects;
    }

    /**
     * Only the primary key itself is read from the JSON.
     */
    private String getKeyClause(JsonObject object, String primaryKey) {
        List<String> keys = this.wrapInList(primaryKey);
        return buildKeyClause(object, primaryKey, keys);
    }

    /**
     * Takes the first key present in the object with a non-null value and returns null when none
     * qualifies. Single quotes are doubled to keep the value inside the SQL literal, so a value
     * a'b gives PostID = 'a''b'.
     */
    public String buildKeyClause(JsonObject object, String primaryKey, List<String> keys) {

        String keyClause = null;

        for (String key : keys) {
            if (!object.has(key))
                continue;
            JsonElement element = object.get(key);
            String keyValue;
            if (element.isJsonNull() || element.getAsString() == null) {
                continue;
            }

            keyValue = element.getAsString().replace("'", "''");
            // The column is always primaryKey, whichever of the keys supplied the value.
            keyClause = "" + primaryKey + " = '" + keyValue + "'";
            break;
        }

        return keyClause;
    }

    /**
     * True when countRows reports at least one row; findExistingObjects asks this once per array.
     */
    public Boolean hasRows(SQLiteDatabase database) {
        return countRows(null, database).intValue() > 0;
    }

    /**
     * Each non-null global value overwrites the same-named property of the object, which is
     * changed in place and returned. Values of other types, such as a Date or a Short, are logged
     * and left out; a null object or map returns the input unchanged.
     */
    public JsonObject applyValues(JsonObject object, Map<String, Object> globalValues) {
        if (globalValues != null && object != null) {

            Set<String> keys = globalValues.keySet();
            for (String key : keys) {
                Object value = globalValues.get(key);
                if (value != null) {
                    Class<?> valueClass = value.getClass();
                    if (valueClass == String.class) {
                        object.addProperty(key, (String) value);
                    } else if ((valueClass == Integer.class) || (valueClass == int.class)) {
                        object.addProperty(key, (int) value);
                    } else if ((valueClass == Boolean.class) || (valueClass == boolean.class)) {
                        object.addProperty(key, (boolean) value);
                    } else if ((valueClass == Float.class) || (valueClass == float.class)) {
                        object.addProperty(key, (Float) value);
                    } else if ((valueClass == Double.class) || (valueClass == double.class)) {
                        object.addProperty(key, (Double) value);
                    } else if ((valueClass == Long.class) || (valueClass == long.class)) {
                        object.addProperty(key, (Long) value);
                    } else {
                        Log.d("Unknown Object Type", valueClass.toString());
                    }
                }
            }
        }

        return object;
    }

    /**
     * Maps each sorted field except id to a column value from the JSON, with booleans as 1 or 0
     * and dates as milliseconds. Fields whose value is missing, JSON null or unparseable are left
     * out, so an update keeps their stored value and an insert gets the column default.
     */
    public ContentValues buildContentValues(Object existingObject, JsonObject object, SQLiteDatabase database) {
        ContentValues updatedValues = new ContentValues();

        for (Field field : this.getSortedFields()) {

            if (field.getName().equals("id")) {
                continue;
            }

            Class<?> fieldType = field.getType();
            Boolean fieldAdded = false;
            Object fieldValue = null;

            // Each field is read from the first of its column names (its own name first) in the JSON.
            for (String key : getColumnNames(field.getName())) {

                // Once a key has supplied the field, later column names are ignored, so the
                // earlier name wins when the JSON has both.
                if (fieldAdded || !object.has(key))
                    continue;

                JsonElement element = object.get(key);
                if (element.isJsonNull())
                    continue;

                // Set before conversion, so a field of an unknown type still stops the search and
                // ends with a null value.
                fieldAdded = true;

                if (fieldType == String.class) {
                    fieldValue = element.getAsString();
                } else if ((fieldType == Integer.class) || (fieldType == int.class)) {
                    fieldValue = element.getAsInt();
                } else if ((fieldType == Boolean.class) || (fieldType == boolean.class)) {
                    if (element.getAsBoolean()) {
                        // For example true becomes the Integer 1, so the stored value is numeric.
                        fieldValue = 1;
                    } else {
                        fieldValue = 0;
                    }
                } else if ((fieldType == Float.class) || (fieldType == float.class)) {
                    fieldValue = element.getAsFloat();
                } else if ((fieldType == Double.class) || (fieldType == double.class)) {
                    fieldValue = element.getAsDouble();
                } else if ((fieldType == Long.class) || (fieldType == long.class)) {
                    fieldValue = element.getAsLong();
                } else if (fieldType == Date.class) {
                    // A date that does not parse gives null from parseDate and leaves the field out.
                    Date date = parseDate(field.getName(), element.getAsString());
                    fieldValue = date != null ? date.getTime() : null;
                } else {
                    Log.d("Unknown Type", fieldType.toString());
                }
            }

            // Both hooks see the value even when it is null, before the null check drops it.
            if (!shouldSaveField(existingObject, field.getName(), object, fieldValue, database)){
                continue;
            }

            // Unlike shouldSaveField, this hook also sees the values built so far, which hold only
            // kept fields that sort before this one.
            if (shouldSkipField(existingObject, field.getName(), object, fieldValue, updatedValues, database)){
                continue;
            }

            // A null value puts no key at all rather than a NULL, so a JSON null cannot clear a
            // stored column.
            if (fieldValue == null)
                continue;

            if (fieldValue instanceof String) {
                String content = (String) fieldValue;
                updatedValues.put(field.getName(), content);
            } else if (fieldValue instanceof Integer) {
                Integer content = (Integer) fieldValue;
                updatedValues.put(field.getName(), content);
            } else if (fieldValue instanceof Boolean) {
                Boolean content = (Boolean) fieldValue;
                if (content) {
                    updatedValues.put(field.getName(), 1);
                } else {
                    updatedValues.put(field.getName(), 0);
                }
            } else if (fieldValue instanceof Float) {
                Float content = (Float) fieldValue;
                updatedValues.put(field.getName(), content);
            } else if (fieldValue instanceof Double) {
                Double content = (Double) fieldValue;
                updatedValues.put(field.getName(), content);
            } else if (fieldValue instanceof Long) {
                Long value = (Long)fieldValue;
                updatedValues.put(field.getName(), value);
            } else if (fieldValue instanceof Date) {
                Date value = (Date) fieldValue;
                updatedValues.put(field.getName(), value.getTime());
            } else {
                Log.d("Unknown Type", fieldType.toString());
            }
        }

        return updatedValues;
    }

    /**
     * The default keeps every field; returning false drops this field from the values.
     */
    public boolean shouldSaveField(Object existingObject, String fieldName, JsonObject object, Object fieldValue, SQLiteDatabase database){
        return true;
    }

    /**
     * The default skips nothing; returning true drops this field from the values.
     */
    public boolean shouldSkipField(Object existingObject, String fieldName, JsonObject object, Object fieldValue, ContentValues updatedValues, SQLiteDatabase database){
        return false;
    }

    /**
     * Returning null adds nothing; a non-null result is merged over the field values.
     */
    public ContentValues buildExtraValues(Object existingObject, JsonObject object, SQLiteDatabase database) {
        return null;
    }

    /**
     * Called with the saved row's primary value while the writing transaction is still open.
     */
    public void afterSave(Object savedObject, JsonObject object, SQLiteDatabase database) {

    }

    /**
     * Does nothing by default; saveArray calls it after a non-empty array.
     */
    public void afterSaveAll(SQLiteDatabase database) {

    }
}
