/*
 * Maps a settings row (group, name, type, icon, value and sort key) onto a BaseModel and offers
 * lookups of navigation entries and keyed values. getColumnNames adds the JSON column names each
 * field may arrive under. buildFilter reads those names to build a clause matching an existing row
 * by name and group. The finders query through findFirst ordered by sortOrder.
 */
package com.pelnenia.pelnenia.database.modelobjects;

import android.text.Html;

import com.quavonix.database.modelobjects.BaseModel;
import com.quavonix.database.modelobjects.QueryOrder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

public class Settings extends BaseModel {

    public String settingsGroup = null;

    public String logo = null;

    public String name = null;

    public String type = null;

    public int sortOrder = 0;
    public String url = null;

    @Override
    public BaseModel newInstance() {
        return createSettings();
    }

    public Settings createSettings() {
        return new Settings();
    }

    // Add field names with mapping to correct column names
    @Override
    public List<String> getColumnNames(String fieldName) {
        // Starts from the base names and appends this model's JSON spellings. sortOrder accepts
        // both sortKey and sort_key, and url is filled from setting_value.
        List<String> fieldNames = super.getColumnNames(fieldName);

        if (fieldName.equals("settingsGroup")) {
            fieldNames.add("setting_group");
        }
        else if (fieldName.equals("logo")) {
            fieldNames.add("setting_icon");
        }
        else if (fieldName.equals("name")) {
            fieldNames.add("setting_name");
        }
        else if (fieldName.equals("type")) {
            fieldNames.add("setting_type");
        }
        else if (fieldName.equals("url")) {
            fieldNames.add("setting_value");
        }
        else if (fieldName.equals("sortOrder")) {
            fieldNames.add("sortKey");
            fieldNames.add("sort_key");
        }

        return fieldNames;
    }

    @Override
    public String buildFilter(JsonObject jsonObject, String primaryKey, List fieldNames) {
        String settingName = null;
        // Every listed key is read, so when an object holds several spellings, the last one in
        // getColumnNames order wins. Values are HTML-decoded first.
        for (String nameKey : getColumnNames("name")) {
            if (jsonObject.has(nameKey)) {
                JsonElement element = jsonObject.get(nameKey);
                if (!element.isJsonNull() && element.getAsString() != null) {
                    settingName = Html.fromHtml(element.getAsString()).toString();
                }
            }
        }

        String settingGroup = null;
        for (String groupKey : getColumnNames("settingsGroup")) {
            if (jsonObject.has(groupKey)) {
                JsonElement element = jsonObject.get(groupKey);
                if (!element.isJsonNull() && element.getAsString() != null) {
                    settingGroup = Html.fromHtml(element.getAsString()).toString();
                }
            }
        }

        if (settingName != null && settingGroup != null) {
            // Single quotes are doubled for SQL string literals, so Kid's becomes 'Kid''s'.
            return "name = '" + settingName.replace("'", "''") + "' AND settingsGroup = '" + settingGroup.replace("'", "''") + "'";
        }

        return null;
    }


    public static String getEnabledValue() {
        return "1";
    }

    public static String getVideoType() {
        return "video";
    }

    public boolean isUrlEnabled() {
        // url holds the setting value, so a setting counts as enabled when that value is "1".
        return url != null && url.equalsIgnoreCase(getEnabledValue());
    }

    public boolean isVideo() {
        return type != null && type.equalsIgnoreCase(getVideoType());
    }

    /**
     * An empty type returns null without querying, and a null type throws on isEmpty.
     */
    public static Settings findMainNav(String type) {
        if (!type.isEmpty()) {
            Settings model = new Settings();
            return (Settings)model.findFirst(Arrays.asList(new QueryOrder("sortOrder", true)),
                    "lower(settingsGroup) == \"mainnav\" AND type == \"" + type + "\"");
        }
        return null;
    }

    public Settings findSecondaryNav() {
        // The group is derived from this entry's name with spaces removed and lowercased. Example:
        // name "Local News" looks for group "secondarynav_localnews" with the same url value. name
        // must not be null.
        String secondaryName = name.replace(" ", "").toLowerCase();
        Settings model = new Settings();
        return (Settings)model.findFirst(Arrays.asList(new QueryOrder("sortOrder", true)),
                "lower(settingsGroup) == \"secondarynav_" + secondaryName + "\" AND url == \"" + url + "\"");
    }

    /**
     * Returns the value of the first entry in the "keys" group with that name, or null when none
     * matches.
     */
    public static String findUrlByKey(String key) {
        Settings model = new Settings();
        Settings item = (Settings)model.findFirst(Arrays.asList(new QueryOrder("sortOrder", true)),
                "lower(settingsGroup) == \"keys\" AND name == \"" + key + "\"");
        return item != null ? item.url : null;
    }
}
