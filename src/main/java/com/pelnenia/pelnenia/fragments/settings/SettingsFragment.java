/*
 * Lists the settings entries whose group is "settings" (compared in lower case), followed by a
 * spacer and a version footer, in a pull-to-refresh list. Rows whose isUrlEnabled() is true show a
 * switch bound to PushManager's push flag. The other rows show a disclosure arrow and, when tapped
 * with a parseable URL, open a BrowserFragment on the back stack. loadSettings rebuilds the
 * adapter's sections from the database. It runs on view creation, on a settings-updated broadcast
 * if settings were not yet loaded at resume, and after a successful pull-to-refresh.
 */
package com.pelnenia.pelnenia.fragments.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.quavonix.adapters.SectionedAdapter;
import com.quavonix.adapters.ViewHolder;
import com.quavonix.database.modelobjects.QueryOrder;
import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.AppDelegate;
import com.pelnenia.pelnenia.activities.LeftMenuActivity;
import com.pelnenia.pelnenia.api.WebServiceHelper;
import com.pelnenia.pelnenia.database.modelobjects.Settings;
import com.pelnenia.pelnenia.fragments.base.ListPositionFragment;
import com.pelnenia.pelnenia.push.PushManager;
import com.pelnenia.pelnenia.util.ColorUtil;
import com.pelnenia.pelnenia.util.ImageHelper;
import com.pelnenia.pelnenia.util2.Analytics;
import com.pelnenia.pelnenia.util2.FontUtil;
import com.google.gson.internal.LinkedTreeMap;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsFragment extends ListPositionFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Assigned in onCreateView; both refresh callbacks switch its spinner off.
     */
    SwipeRefreshLayout swipeRefreshLayout;

    // Reloads the list when the settings have been updated.
    private BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            loadSettings();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, null);

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.settings_refreshControl);
        swipeRefreshLayout.setOnRefreshListener(this);

        // loadSettings can run before the list exists because settingsAdapter is a field created
        // with the fragment.
        loadSettings();

        // Assigning the inherited listView lets ListPositionFragment save and restore its scroll
        // position.
        listView = (ListView)view.findViewById(R.id.settings_list);
        listView.setAdapter(settingsAdapter);
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen("Settings");
        ((LeftMenuActivity)getActivity()).setNavTitleRes(R.string.fragment_settings);

        // Wait for the settings if they have not been loaded yet
        if (!WebServiceHelper.getInstance().settingsLoaded) {
            // The receiver is registered only in this case and removed in onPause, so it is live
            // at most between onResume and onPause.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(settingsReceiver, new IntentFilter("SettingsUpdatedNotification"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(settingsReceiver);
    }

    private void loadSettings() {
        // LinkedTreeMap keeps insertion order. The adapter code below treats sections 0, 1 and 2
        // as settings, spacer and footer, matching the order of the puts here.
        Map data = new LinkedTreeMap<>();
        // Rows come from the Settings table, filtered on settingsGroup in lower case and ordered
        // by sortOrder.
        data.put("Settings", new Settings().query(Arrays.asList(new QueryOrder("sortOrder", true)), "lower(settingsGroup) == \"settings\""));
        // Spacer and Footer each hold one placeholder element, giving each of those sections a
        // single row.
        data.put("Spacer", Arrays.asList("Spacer"));
        data.put("Footer", Arrays.asList("Footer"));
        settingsAdapter.setSections(data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // getIndexPath maps the flat list position to its section, so spacer and footer taps do
        // nothing.
        if (settingsAdapter.getIndexPath(pos).section == 0) {
            Settings settings = (Settings)settingsAdapter.getItem(pos);
            // Entries with isUrlEnabled() true carry the push switch instead and are not opened
            // here.
            if (!settings.isUrlEnabled()) {
                try {
                    // Only open entries with a valid URL
                    new URL(settings.url);
                    // Reached only if the URL constructor above did not throw. The entry itself is
                    // handed to the browser, which reads its url and name.
                    BrowserFragment fragment = new BrowserFragment();
                    fragment.settings = settings;
                    showFragment(fragment, "Browser");
                } catch (MalformedURLException e) {
                    // Invalid URLs are ignored
                }
            }
        }
    }

    @Override
    public void onRefresh() { // SwipeRefreshLayout.OnRefreshListener
        // Unregistering first means only the callback below reloads the list for this refresh. The
        // receiver comes back only through onResume, and only while settings are still unloaded.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(settingsReceiver);

        WebServiceHelper.SettingsLoadCallback callback = new WebServiceHelper.SettingsLoadCallback() {
            @Override
            public void onSettingsLoaded() {
                loadSettings();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResult(boolean connectionTimedOut) {
                // The spinner stops before the dialog appears; the flag chooses the timeout
                // message over the generic refresh error.
                swipeRefreshLayout.setRefreshing(false);

                if (connectionTimedOut) {
                    AppDelegate.showErrorDialog(R.string.global_timeout_title, R.string.global_timeout_message, getActivity());
                } else {
                    AppDelegate.showErrorDialog(R.string.settings_refresh_error_title, R.string.settings_refresh_error_message, getActivity());
                }
            }
        };

        WebServiceHelper.getInstance().loadSettings(callback);
    }

    @Override
    public List<HashMap<String, String>> getApiRequests() {
        // Returns at most one entry. With no settings URL the list is empty and showApiRequests
        // shows no dialog.
        List<HashMap<String, String>> apiRequests = new ArrayList<HashMap<String, String>>();
        String url = WebServiceHelper.getInstance().getSettingsUrl();

        if (url != null) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("Settings URL", url);
            apiRequests.add(item);
        }
        return apiRequests;
    }

    //========================================================================================
    // ListView
    //========================================================================================

    private static class SettingsCellHolder implements ViewHolder {
        /**
         * Views of one settings row, looked up once in createViewHolder and reused by bindView.
         */
        public ImageView iconView;
        public TextView titleView;
        public ImageView disclosureView;
        public Switch notificationSwitch;
    }
    private static class VersionFooterHolder implements ViewHolder {
        public TextView titleView;
    }

    /**
     * Builds views per section, caches their child views in holders and binds each row.
     * createView, createViewHolder, bindView and isEnabled all branch on the section numbers set
     * up by loadSettings.
     */
    private SectionedAdapter settingsAdapter = new SectionedAdapter() {
        @Override
        public boolean useSectionViewTypes() {
            return true;
        }

        @Override
        public View createView(int position, int section, View cellView) {
            View view;
            // Section 0 gives a settings cell, 1 an empty spacer view, and anything else the footer.
            if (section == 0) {
                view = getActivity().getLayoutInflater().inflate(R.layout.cell_settings, null);
            } else if (section == 1) {
                // The spacer is a bare View built from the application context, with no layout and
                // no holder.
                view = new View(AppDelegate.getAppContext());
            } else {
                view = getActivity().getLayoutInflater().inflate(R.layout.cell_version_footer, null);
            }
            return view;
        }

        @Override
        public ViewHolder createViewHolder(int position, int section, View cellView) {
            // Section 1 keeps the null holder, since the spacer has nothing to bind.
            ViewHolder holder = null;
            if (section == 0) {
                SettingsCellHolder cell = new SettingsCellHolder();
                cell.iconView = (ImageView)cellView.findViewById(R.id.cell_settings_icon);
                cell.titleView = (TextView)cellView.findViewById(R.id.cell_settings_title);
                cell.disclosureView = (ImageView)cellView.findViewById(R.id.cell_settings_disclosure);
                cell.notificationSwitch = (Switch)cellView.findViewById(R.id.cell_notification_switch);
                // The thumb is multiplied by the main color and the track takes a color that
                // ColorUtil derives from it; the icon and the disclosure arrow are tinted with the
                // main color outright.
                cell.notificationSwitch.getThumbDrawable().setColorFilter(getActivity().getResources().getColor(R.color.main), PorterDuff.Mode.MULTIPLY);
                cell.notificationSwitch.getTrackDrawable().setColorFilter(ColorUtil.getTrackColor(getActivity().getResources().getColor(R.color.main)), PorterDuff.Mode.SRC_IN);
                cell.iconView.setColorFilter(getActivity().getResources().getColor(R.color.main), PorterDuff.Mode.SRC_IN);
                cell.disclosureView.setColorFilter(getActivity().getResources().getColor(R.color.main), PorterDuff.Mode.SRC_IN);
                cell.titleView.setTypeface(FontUtil.getTitleTypeface(getActivity()));
                holder = cell;
            } else if (section == 2) {
                VersionFooterHolder view = new VersionFooterHolder();
                view.titleView = (TextView)cellView.findViewById(R.id.cell_version_footer_title);
                view.titleView.setTextColor(getActivity().getResources().getColor(R.color.main));
                view.titleView.setTypeface(FontUtil.getTitleTypeface(getActivity()));
                // The size is in scaled pixels, the default unit of TextView.setTextSize(float).
                view.titleView.setTextSize(18);
                holder = view;
            }
            return holder;
        }

        @Override
        public void bindView(int position, int section, int row, ViewHolder holder, View cellView) {
            if (section == 0) {
                SettingsCellHolder cell = (SettingsCellHolder)holder;
                Settings setting = (Settings)getItem(position);
                // On toggle rows the switch shows and the arrow hides; other rows do the reverse,
                // and onItemClick opens only those other rows.
                if (setting.isUrlEnabled()) {
                    cell.notificationSwitch.setVisibility(View.VISIBLE);
                    cell.disclosureView.setVisibility(View.GONE);

                    // The switch is set from PushManager before this bind's listener is attached,
                    // and each later toggle writes the new state back through setPushEnabled.
                    cell.notificationSwitch.setChecked(PushManager.getInstance().isPushEnabled());
                    cell.notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            PushManager.getInstance().setPushEnabled(isChecked);
                        }
                    });
                } else {
                    cell.notificationSwitch.setVisibility(View.GONE);
                    cell.disclosureView.setVisibility(View.VISIBLE);
                }
                cell.titleView.setText(setting.name);
                // Clears any icon left from a previously bound row before the logo is loaded into
                // this one.
                cell.iconView.setImageDrawable(null);
                ImageHelper.loadLogo(setting.logo, false, cell.iconView, getActivity());
            } else if (section == 2) {
                VersionFooterHolder view = (VersionFooterHolder)holder;
                // The footer text formats the settings_version string with the fixed values shown.
                view.titleView.setText(String.format(getActivity().getString(R.string.settings_version),
                        "5.1.1", 1163));
            }
        }

        public boolean isEnabled(int pos) {
            // Footer rows are not clickable; the spacer stays enabled, but onItemClick ignores it.
            return !(getIndexPath(pos).section == 2);
        }

    };

}
