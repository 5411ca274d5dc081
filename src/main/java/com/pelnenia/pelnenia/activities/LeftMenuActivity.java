/*
 * Hosts the app's fragment screens under a slide-out left menu and routes navigation between them.
 * onCreate calls logout on the application, builds a custom action-bar title button and the
 * drawer, shows favorites as the root screen, and opens an article if the launching intent carries
 * push data. The drawer list comes from a sectioned adapter: section 0 holds Settings rows queried
 * from the database, and section 1 holds one fixed row. Menu clicks replace the whole fragment
 * stack through showFragment, and the home icon follows the back stack depth. A local broadcast
 * receiver, registered only between onResume and onPause, rebuilds the menu rows.
 */
package com.pelnenia.pelnenia.activities;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavonix.adapters.SectionedAdapter;
import com.quavonix.adapters.ViewHolder;
import com.quavonix.database.modelobjects.QueryOrder;
import com.quavonix.menu.SlideMenu;
import com.quavonix.tasks.TaskRunner;
import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.AppDelegate;
import com.pelnenia.pelnenia.database.Article;
import com.pelnenia.pelnenia.database.modelobjects.Settings;
import com.pelnenia.pelnenia.article.ArticlePagerFragment;
import com.pelnenia.pelnenia.article.FavoritesFragment;
import com.pelnenia.pelnenia.fragments.base.ApiRequestsFragment;
import com.pelnenia.pelnenia.fragments.settings.SettingsFragment;
import com.pelnenia.pelnenia.util.ImageHelper;
import com.pelnenia.pelnenia.util2.FontUtil;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftMenuActivity extends FragmentActivity implements AdapterView.OnItemClickListener
{
    /**
     * Created in setupDrawer during onCreate; the back, home, touch-dispatch and enable methods
     * all dereference it without a null check.
     */
    private SlideMenu drawer;
    /**
     * Custom action-bar title; setNavTitle(null) hides it, and a click on it acts as a back press.
     */
    private Button titleButton;

    /**
     * Listens for "SettingsUpdatedNotification" only while the activity is resumed, so updates
     * sent while paused are not seen until the next settings broadcast.
     */
    private BroadcastReceiver settingsReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Settings updated, reload settings
            loadMenuItems();
        }
    };

    /**
     * Sections are supplied by loadMenuItems in insertion order, so section 0 is the queried
     * Settings list and section 1 is the static list.
     */
    private SectionedAdapter<MenuViewHolder> menuAdapter = new SectionedAdapter<MenuViewHolder>()
    {
        @Override
        public int getRowCount(int section)
        {
            // There are two sections, the top list and the static section
            return section == 0 ? super.getRowCount(section) : 1;
        }

        @Override
        public View createView(int position, int section, View convertView)
        {
            return getLayoutInflater().inflate(R.layout.cell_left_menu, null);
        }

        @Override
        public MenuViewHolder createViewHolder(int position, int section, View view)
        {
            // Icon tint and font are applied once per inflated view here, not on every bind.
            MenuViewHolder holder = new MenuViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.cell_left_menu_icon);
            holder.title = (TextView) view.findViewById(R.id.cell_left_menu_title);

            // Set the icon tint
            holder.icon.setColorFilter(getResources().getColor(R.color.leftMenuIcon), PorterDuff.Mode.SRC_IN);

            // Set the font
            holder.title.setTypeface(FontUtil.getMainTypeface(LeftMenuActivity.this));

            return holder;
        }

        @Override
        public void bindView(int position, int section, int row, MenuViewHolder holder, View convertView)
        {
            if (section == 0)
            {
                // Section 0 rows are the Settings objects from loadMenuItems, so the flat position
                // maps straight to one.
                Settings setting = (Settings) getItem(position);

                holder.title.setText(setting.name);
                // Clears the recycled cell's previous logo before the new one is loaded.
                holder.icon.setImageDrawable(null);

                // Load the logo
                ImageHelper.loadLogo(setting.logo, false, holder.icon, getApplicationContext());
            }
            else
            {
                // Set the icon based on datatype
                MenuItemType type = MenuItemType.fromIndex(row);

                switch (type)
                {
                    case Settings:
                        holder.title.setText(R.string.left_menu_settings);
                        holder.icon.setImageResource(R.drawable.settings);
                        break;
                    case Rate:
                        holder.title.setText(LeftMenuActivity.this.getString(R.string.left_menu_rate, LeftMenuActivity.this.getString(R.string.app_name)));
                        break;
                    case Unknown:
                        // Placeholder text for an invalid cell
                        holder.title.setText("Not Valid Cell");
                        holder.icon.setImageBitmap(null);
                        break;
                }
            }

            // Set the content description
            convertView.setContentDescription(holder.title.getText() + " Left Menu Cell");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Step order matters here: titleButton must be assigned before setNavTitle uses it, and
        // setupDrawer must run before handlePushIntent. showFragment pops the whole back stack, so
        // if it ran later it would remove a pushed article.
        super.onCreate(savedInstanceState);

        AppDelegate appDelegate = (AppDelegate)getApplication();
        // Runs each time the activity is created.
        appDelegate.logout();

        setContentView(R.layout.activity_left_menu);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        // Up and home display make the icon deliver android.R.id.home to onOptionsItemSelected,
        // where it opens the drawer or goes back.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // Setup the title bar
        View customView = LayoutInflater.from(this).inflate(R.layout.activity_nav_bar_title, null);
        actionBar.setCustomView(customView);
        actionBar.setDisplayShowCustomEnabled(true);

        // Setup the title
        titleButton = (Button) customView.findViewById(R.id.nav_bar_title);
        titleButton.setTypeface(FontUtil.getMainTypeface(this));
        titleButton.setTextSize(20);
        titleButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // Pop the view
                onBackPressed();
            }
        });

        // The title starts hidden until a screen sets one.
        setNavTitle(null);

        // Allow opening the developer settings
        enableDebugTap(customView.findViewById(R.id.nav_bar_debug_view));

        // Keeps the menu icon or back arrow in step whenever openArticle pushes an entry or back
        // pops one.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public void onBackStackChanged()
            {
                updateHomeIcon();
            }
        });

        setupDrawer();
        handlePushIntent(getIntent());
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Register for updated settings
        LocalBroadcastManager.getInstance(this).registerReceiver(settingsReceiver, new IntentFilter("SettingsUpdatedNotification"));
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Stop listening for settings
        LocalBroadcastManager.getInstance(this).unregisterReceiver(settingsReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Delay this so it applies to the recreated title
        TaskRunner.runDelayed(100, new TaskRunner.Task()
        {
            @Override
            public void run()
            {
                // Update the font on the title
                int actionBarTitleId = getResources().getIdentifier("action_bar_title", "id", "android");
                TextView textView = (TextView) findViewById(actionBarTitleId);

                if (textView != null)
                {
                    textView.setTypeface(FontUtil.getMainTypeface(LeftMenuActivity.this));
                    textView.setTextSize(20);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A push opened while the activity already exists is handled the same way and lands on top
        // of the current stack.
        handlePushIntent(intent);
    }

    /**
     * INVISIBLE keeps the button's layout space, and setText(null) still clears any old text.
     */
    public void setNavTitle(String title)
    {
        if (title == null)
        {
            // Hide the title
            titleButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            // Set the title
            titleButton.setVisibility(View.VISIBLE);
        }

        titleButton.setText(title);
    }

    public void setNavTitleRes(int titleRes)
    {
        // Set the title
        titleButton.setVisibility(View.VISIBLE);
        titleButton.setText(titleRes);
    }

    private void handlePushIntent(Intent intent)
    {
        // Determine if we're opening an article
        if (intent != null && intent.hasExtra("com.push.Data"))
        {
            // Opened by push notification
            String data = intent.getStringExtra("com.push.Data");
            JSONObject json = null;

            String blogId = null;
            String postId = null;
            String postKey = null;
            String permalink = null;
            String title = null;

            try
            {
                json = new JSONObject(data);
            }
            catch (JSONException e)
            {
                // Ignore
            }

            if (json != null)
            {
                try
                {
                    blogId = json.getString("blog_id");
                }
                catch (JSONException e)
                {
                    // Ignore
                }

                try
                {
                    postId = json.getString("post_id");
                }
                catch (JSONException e)
                {
                    // Ignore
                }

                try
                {
                    postKey = json.getString("post_key");
                }
                catch (JSONException e)
                {
                    // Ignore
                }

                try
                {
                    permalink = json.getString("permalink");
                }
                catch (JSONException e)
                {
                    // Ignore
                }

                try
                {
                    // The title prefers "alert" and falls back to "title" only when "alert" was
                    // missing.
                    title = json.getString("alert");
                }
                catch (JSONException e)
                {
                    // Ignore
                }

                if (title == null)
                {
                    try
                    {
                        title = json.getString("title");
                    }
                    catch (JSONException e)
                    {
                        // Ignore
                    }
                }
            }

            openArticle(blogId, postId, postKey, permalink, title);
        }
    }

    private void openArticle(String blogId, String postId, String postKey, String permalink, String title)
    {
        // Opens only with a non-empty postKey, or with both blogId and postId non-empty. For
        // example, {"post_key":"abc"} opens, while {"blog_id":"5"} alone returns here.
        if ((postKey == null || postKey.isEmpty()) && (blogId == null || postId == null || blogId.isEmpty() || postId.isEmpty()))
        {
            // Invalid data, don't open
            return;
        }

        // Open the article
        Article article = new Article();

        if (blogId != null && !blogId.isEmpty())
        {
            // blogId and postId are parsed with Integer.valueOf, so they must be decimal integer
            // text.
            article.blogId = Integer.valueOf(blogId);
        }

        if (postId != null && !postId.isEmpty())
        {
            article.postId = Integer.valueOf(postId);
        }

        if (postKey != null && !postKey.isEmpty())
        {
            article.postKey = postKey;
        }

        if (permalink != null && !permalink.isEmpty())
        {
            article.permalink = permalink;
        }

        if (title != null && !title.isEmpty())
        {
            article.postTitle = title;
        }

        ArticlePagerFragment articleFragment = new ArticlePagerFragment();
        // The pager gets a one-element list starting on page 0.
        articleFragment.articles = Arrays.asList(article);
        articleFragment.currentPage = 0;

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // The fragment is added rather than replaced, so the root screen stays underneath. The
        // back-stack entry lets back remove it and turns the home icon into the back arrow.
        trans.add(R.id.fragment_container, articleFragment, "Articles");
        trans.addToBackStack(null);
        trans.commit();
    }

    // Setup the drawer
    private void setupDrawer()
    {
        // Create the drawer
        drawer = new SlideMenu(this);
        // The drawer is attached first, then given the menu view. The rows are loaded after the
        // adapter is set, and favorites becomes the root screen.
        drawer.setBackground(R.drawable.background);
        drawer.attachToActivity(this);
        View leftMenuView = getLayoutInflater().inflate(R.layout.view_left_menu, null);

        ListView listView = (ListView) leftMenuView.findViewById(R.id.left_menu_list);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(this);

        drawer.setLeftMenu(leftMenuView);

        loadMenuItems();

        // Show favorites by default
        showFragment(new FavoritesFragment());
    }

    public void setDrawerEnabled(Boolean enabled)
    {
        drawer.enabled = enabled;
    }

    private void showFragment(Fragment fragment)
    {
        // Remove all fragments
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Add the new fragment
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, "fragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();

        // Update the icon
        updateHomeIcon();
    }

    /**
     * Picks the menu icon when the back stack is empty and the back arrow otherwise, tinted with
     * windowTint in both cases.
     */
    private void updateHomeIcon()
    {
        Drawable icon;

        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
        {
            // Display the menu icon
            icon = getResources().getDrawable(R.drawable.menu_icon);
        }
        else
        {
            // Display a back arrow
            icon = getResources().getDrawable(R.drawable.back_arrow);
        }

        icon.setColorFilter(getResources().getColor(R.color.windowTint), PorterDuff.Mode.SRC_IN);
        getActionBar().setIcon(icon);
    }

    /**
     * getFragments can hold null slots, so this scans from the end for the most recently added
     * live fragment. An empty list returns null.
     */
    private Fragment findLastFragment(List<Fragment> fragments)
    {
        for (int x = fragments.size() - 1; x >= 0; x--)
        {
            Fragment fragment = fragments.get(x);

            if (fragment != null)
            {
                return fragment;
            }
        }

        return null;
    }

    /**
     * Returns the earliest non-null fragment, or null for an empty list; openDebugMenu uses it to
     * reach the root screen.
     */
    private Fragment findFirstFragment(List<Fragment> fragments)
    {
        for (int x = 0; x < fragments.size(); x++)
        {
            Fragment fragment = fragments.get(x);

            if (fragment != null)
            {
                return fragment;
            }
        }

        return null;
    }

    private void loadMenuItems()
    {
        // Load the items
        Map<Object, List<?>> items = new LinkedTreeMap<>();
        // Selects Settings rows whose settingsGroup lowercases to "mainnav", ordered by sortOrder.
        List<Settings> dynamicItems = new Settings().query(Arrays.asList(new QueryOrder("sortOrder", true)),
                "lower(settingsGroup) == \"mainnav\"");

        items.put("DynamicItems", dynamicItems);
        items.put("Static", Arrays.asList("Static"));

        menuAdapter.setSections(items);
    }

    // Allow tapping 10 times to open debug view
    private void enableDebugTap(View view)
    {
        // Timing runs from press to release and from one release to the next. Ten presses, each
        // released within 500 ms and each under 1000 ms after the previous release, open the debug
        // menu. Any press held longer than 500 ms resets the count, and returning true consumes
        // every event on this view.
        view.setOnTouchListener(new View.OnTouchListener()
        {
            int tapCount = 0;
            long lastTapTime = 0;
            long pressTime = 0;
            Handler handler = new Handler();

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                switch (motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        pressTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.removeCallbacksAndMessages(null);

                        if ((System.currentTimeMillis() - pressTime) > 500)
                        {
                            // A long press
                            tapCount = 0;
                            lastTapTime = 0;
                        }
                        else
                        {
                            // The counter only continues from an earlier tap; a gap of 1000 ms or
                            // more restarts it at 1.
                            if (tapCount > 0 && (System.currentTimeMillis() - lastTapTime) < 1000)
                            {
                                // Consecutive taps
                                tapCount++;
                            }
                            else
                            {
                                // First tap, or inconsecutive
                                tapCount = 1;
                            }

                            lastTapTime = System.currentTimeMillis();

                            if (tapCount == 10)
                            {
                                // Open the API request view
                                openDebugMenu();
                                // Resets after opening, so ten more taps are needed to open it
                                // again.
                                tapCount = 0;
                            }
                        }
                        break;
                }

                return true;
            }
        });
    }

    private void openDebugMenu()
    {
        Fragment fragment = findFirstFragment(getSupportFragmentManager().getFragments());

        // Does nothing unless the root fragment is an ApiRequestsFragment.
        if (fragment instanceof ApiRequestsFragment)
        {
            ((ApiRequestsFragment) fragment).showApiRequests();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Mirrors updateHomeIcon: with an empty stack the icon is the menu, so it opens
                // the drawer; otherwise it is the back arrow.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                {
                    // Open the menu
                    drawer.showMenu(0);
                }
                else
                {
                    // Back arrow, go back
                    onBackPressed();
                }

                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onBackPressed()
    {
        // getFragments keeps insertion order, so the last live fragment is the one on top, such as
        // an article pushed by openArticle.
        Fragment fragment = findLastFragment(getSupportFragmentManager().getFragments());
        boolean handledBack = false;

        if (fragment instanceof ArticlePagerFragment)
        {
            // Let the article fragment handle back first
            ArticlePagerFragment pager = (ArticlePagerFragment) fragment;

            // Back is consumed here only when the pager's canGoBack returns true.
            handledBack = pager.canGoBack();
        }

        if (!handledBack)
        {
            // On the root screen with the drawer closed, back opens the drawer instead of leaving.
            // Only once the drawer is showing does the default handling run.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !drawer.isMenuShowing())
            {
                // Back pressed, open the menu
                drawer.showMenu(0);
            }
            else
            {
                try
                {
                    // Any exception from the default back handling is swallowed, leaving the
                    // screen unchanged.
                    super.onBackPressed();
                }
                catch (Exception ex)
                {
                    // Ignore failures when going back
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Let the drawer handle touches
        return drawer.dispatchTouchEvent(event);
    }

    // Types of the static menu items
    private enum MenuItemType
    {
        Settings, Rate, Unknown;

        /**
         * Maps row 0 to Settings and row 1 to Rate; any other index gives Unknown.
         */
        public static MenuItemType fromIndex(int index)
        {
            MenuItemType type = Unknown;
            switch (index)
            {
                case 0:
                    type = Settings;
                    break;
                case 1:
                    type = Rate;
                    break;
            }

            return type;
        }
    }

    // Access to the left menu cell elements
    private static class MenuViewHolder implements ViewHolder
    {
        public ImageView icon;
        public TextView title;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
    {
        // Converts the flat list position into its section and row within that section.
        SectionedAdapter.IndexPath pointer = menuAdapter.getIndexPath(position);

        if (pointer.section == 0)
        {
            // A settings item was clicked
            Settings setting = (Settings) menuAdapter.getItem(position);

            // Show the settings
            FavoritesFragment fragment = new FavoritesFragment();
            fragment.mode = FavoritesFragment.Mode.Setting;
            fragment.rootSettings = setting;
            showFragment(fragment);
        }
        else
        {
            // A standard item was clicked
            MenuItemType type = MenuItemType.fromIndex(pointer.row);

            if (type == MenuItemType.Rate)
            {
                // No action
            }
            else if (type == MenuItemType.Settings)
            {
                // Show general settings
                showFragment(new SettingsFragment());
            }
        }

        // The drawer closes after any click, including Rate, which does nothing.
        drawer.hideMenu();
    }
}
