package com.pelnenia.pelnenia.util;

import android.text.Html;

import com.google.gson.JsonObject;

public class JsonHelper {
    /**
     * A missing key or JSON null gives 0, so an absent value can't be told apart from a stored 0.
     */
    public static int getInt(JsonObject object, String key) {
        int rval = 0;
        if (object.has(key) && !object.get(key).isJsonNull()) {
            rval = object.get(key).getAsInt();
        }
        return rval;
    }

    /**
     * Returns null when the key is absent or JSON null.
     */
    public static String getString(JsonObject object, String key) {
        String rval = null;
        if (object.has(key) && !object.get(key).isJsonNull()) {
            rval = object.get(key).getAsString();
        }
        return rval;
    }

    /**
     * HTML is parsed down to plain text, which drops tags and decodes entities. Returns null when
     * the key is absent or JSON null.
     */
    public static String getHtmlText(JsonObject object, String key) {
        String rval = getString(object, key);
        if (rval != null) {
            rval = Html.fromHtml(rval).toString();
        }
        return rval;
    }
}
