package com.quavonix.database.modelobjects;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Base of the app's models. It adds no public field, since every public field becomes a column.
 */
public abstract class BaseModel<T extends BaseModel> extends JsonModelSaver<T, Object> {

    // A new, empty object of the model's own class; query fills one per row.
    public abstract T newInstance();

    @Override
    public T getParent() {
        // The cast is unchecked. It holds as long as each subclass names itself as T.
        return (T) this;
    }

    /**
     * A where clause that finds the stored row of a JSON object that carries no key, or null when
     * the model has none.
     */
    public String buildFilter(JsonObject jsonObject, String primaryKey, List<String> fieldNames) {
        // Override for a model whose rows are found by other fields; null adds no clause.
        return null;
    }

    // Without a key in the JSON the model's own filter finds the row, so a reload updates it in place.
    @Override
    public String buildKeyClause(JsonObject object, String primaryKey, List<String> keys) {
        String keyClause = super.buildKeyClause(object, primaryKey, keys);
        if (keyClause == null) {
            keyClause = buildFilter(object, primaryKey, keys);
        }
        return keyClause;
    }
}
