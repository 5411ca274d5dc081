/*
 * Wraps one Date. isAfter means strictly later, so an equal instant gives false.
 */
package com.quavonix.util;

import java.util.Date;

/**
 * Date comparisons in words.
 */
public class DateWrapper {

    private final Date date;

    public DateWrapper(Date date) {
        this.date = date;
    }

    public boolean isAfter(Date other) {
        return date.after(other);
    }
}
