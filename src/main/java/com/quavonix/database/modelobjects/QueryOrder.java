/*
 * An immutable column name and direction pair. ModelBinder joins these terms, in list order, into
 * ORDER BY with ASC or DESC.
 */
package com.quavonix.database.modelobjects;

/**
 * One ORDER BY term of a model query.
 */
public class QueryOrder {

    private final String field;
    private final boolean ascending;

    public QueryOrder(String field, boolean ascending) {
        this.field = field;
        this.ascending = ascending;
    }

    public String getField() {
        return field;
    }

    public boolean isAscending() {
        return ascending;
    }
}
