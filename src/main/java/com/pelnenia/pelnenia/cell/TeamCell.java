/*
 * Holds and fills the views of one row in the right-hand settings menu. inflate creates the row
 * layout, bind looks up its child views once and sets the font, and bindSettings colors and labels
 * the row for one setting. Selected rows use the settings color for text, indicator and icon tint.
 * Other rows use the main color, with the indicator hidden but still taking its space.
 */
package com.pelnenia.pelnenia.cell;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavonix.adapters.ViewHolder;
import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.util.ImageHelper;
import com.pelnenia.pelnenia.database.modelobjects.Settings;
import com.pelnenia.pelnenia.util2.FontUtil;

public class TeamCell implements ViewHolder {
    public ImageView icon;
    public TextView title;
    public View selectedIndicator;
    public View iconBackground;

    public static View inflate(LayoutInflater inflater) {
        return inflater.inflate(R.layout.cell_favorites, null);
    }

    /**
     * Looks up the child views once per row so later binds can reuse them. The title typeface
     * comes from FontUtil.
     */
    public static TeamCell bind(View cellView, Boolean bindSettingsObjects, Context context) {
        TeamCell cell = new TeamCell();
        cell.icon = (ImageView) cellView.findViewById(R.id.cell_team_icon);
        cell.title = (TextView) cellView.findViewById(R.id.cell_team_title);
        cell.selectedIndicator = cellView.findViewById(R.id.cell_team_selected);
        cell.iconBackground = cellView.findViewById(R.id.cell_team_icon_background);
        cell.title.setTypeface(FontUtil.getTypeface(context));
        return cell;
    }

    public void bindSettings(Settings settings, Boolean isSelected, String settingsAll, Context context, View parentView) {
        if (isSelected) {
            int mainColor = context.getResources().getColor(R.color.settings);
            this.title.setTextColor(mainColor);
            this.selectedIndicator.setBackgroundColor(mainColor);
            this.selectedIndicator.setVisibility(View.VISIBLE);
            this.icon.setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
        } else {
            this.title.setTextColor(context.getResources().getColor(R.color.main));
            this.selectedIndicator.setVisibility(View.INVISIBLE);
            this.icon.setColorFilter(context.getResources().getColor(R.color.main), PorterDuff.Mode.SRC_IN);
        }
        // Clears the icon and its background before any new logo loads, so a reused row doesn't
        // briefly show the previous row's logo.
        this.iconBackground.setBackgroundColor(Color.TRANSPARENT);
        this.icon.setImageDrawable(null);

        // With a setting, the title is its name, wrapped in the favorites_all format when
        // settingsAll is given. With only settingsAll, that text fills the format. With neither,
        // the title is empty. A logo is loaded only when there is a setting.
        if (settings != null) {
            if (settingsAll != null) {
                this.title.setText(String.format(context.getString(R.string.favorites_all), settings.name));
            } else {
                this.title.setText(settings.name);
            }

            ImageHelper.loadLogo(settings.logo, false, this.icon, null, context);
        } else if (settingsAll != null) {
            this.title.setText(String.format(context.getString(R.string.favorites_all), settingsAll));
        } else {
            this.title.setText("");
        }
        // Gives the row an accessibility label taken from its title, e.g. "News Right Menu Cell".
        parentView.setContentDescription(this.title.getText() + " Right Menu Cell");
    }
}
