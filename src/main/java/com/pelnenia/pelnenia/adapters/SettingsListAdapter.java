/*
 * Lists the settings under one selected top-level setting: a single top "All" row, then the
 * secondary navigation rows for that selection queried from the database. loadItems builds these
 * sections only in Setting mode with a selection, and otherwise clears the items. Every row is a
 * TeamCell. bindView decides the boolean passed to bindSettings by comparing the row with
 * activeSetting by identity and by whether filterText is empty.
 */
package com.pelnenia.pelnenia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.quavonix.adapters.SectionedAdapter;
import com.quavonix.adapters.ViewHolder;
import com.quavonix.database.modelobjects.QueryOrder;
import com.pelnenia.pelnenia.cell.TeamCell;
import com.pelnenia.pelnenia.database.modelobjects.Settings;
import com.pelnenia.pelnenia.article.FavoritesFragment;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SettingsListAdapter extends SectionedAdapter
{
    /**
     * The top-level setting whose sub-navigation is listed; loadItems clears the list when it is
     * null.
     */
    public Settings selectedItem;
    /**
     * Compared by reference in bindView, so it must be the same object held in the lists.
     */
    public Settings activeSetting;
    public String filterText;
    public FavoritesFragment.Mode sourceType = FavoritesFragment.Mode.Setting;

    Context context;
    LayoutInflater inflater;

    public SettingsListAdapter(Context context, LayoutInflater inflater)
    {
        super();

        this.context = context;
        this.inflater = inflater;
    }

    public void loadItems()
    {
        Map<Object, List<?>> data = new LinkedTreeMap<>();

        // Any other mode, or no selection, clears the adapter.
        if (sourceType == FavoritesFragment.Mode.Setting && selectedItem != null)
        {
            // Group names are built from the name with spaces removed and lowercased. For example,
            // "Top Stories" queries settingsGroup "secondarynav_topstories".
            String queryString = selectedItem.name.replace(" ", "").toLowerCase();

            List<Settings> subNavSettings = new Settings().query(Arrays.asList(new QueryOrder("sortOrder", true)),
                    String.format("lower(settingsGroup) == \"secondarynav_%s\"", queryString));

            // Insertion order makes "All" section 0 and the queried rows section 1, matching
            // bindView.
            data.put("All", Arrays.asList(topLevelSelection()));
            data.put("Settings", subNavSettings);

            setSections(data);
        }
        else
        {
            setItems(null);
        }
    }

    private Object topLevelSelection()
    {
        if (selectedItem == null) return null;

        // The selection itself fills the "All" row only when findSecondaryNav returns null;
        // otherwise that row holds null and is bound as the filter option.
        if (selectedItem.findSecondaryNav() == null)
        {
            // No secondary nav, return the selection itself
            return selectedItem;
        }
        else
        {
            return null;
        }
    }

    @Override
    public View createView(int position, int section, View convertView)
    {
        return TeamCell.inflate(inflater);
    }

    @Override
    public ViewHolder createViewHolder(int position, int section, View convertView)
    {
        return TeamCell.bind(convertView, false, context);
    }

    @Override
    public void bindView(int position, int section, int row, ViewHolder viewHolder, View convertView)
    {
        TeamCell holder = (TeamCell) viewHolder;

        if (section == 1)
        {
            // General row
            Settings setting = (Settings) this.getItem(position);

            // The boolean is true only when this row is activeSetting and no filter text is set.
            holder.bindSettings(setting, activeSetting == setting && (filterText == null || filterText.isEmpty()), null, context, convertView);
        }
        else
        {
            // Top-level category
            Object item = getItem(position);

            if (item instanceof Settings)
            {
                Settings setting = (Settings) item;
                // The top row's boolean is also true when no activeSetting exists, provided the
                // filter text is empty.
                holder.bindSettings(setting, (activeSetting == setting || activeSetting == null) && (filterText == null || filterText.isEmpty()), null, context, convertView);
            }
            else
            {
                // Filter option
                holder.bindSettings(null, filterText == null || filterText.isEmpty(), null, context, convertView);
            }
        }
    }
}
