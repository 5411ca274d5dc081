/*
 * Shows a grid of articles for either the active navigation setting or a search term, with a
 * right-hand drawer that holds a settings list and a search box. menuAdapter's filterText and
 * activeSetting are the shared state that decides which requests fetchArticles sends, the screen
 * title, the ad targeting and the URLs that getApiRequests reports. A settings load fills the grid
 * directly from its reply. A search sends a search request and usually a tag request, and the
 * pending flags hold the grid back until both replies are in, when mergeArticles combines them.
 * Paging raises the total limit by pageSize and fetches again from the start. A local broadcast
 * receiver, registered in onResume and removed in onPause, rereads the root setting and rebuilds
 * the menu.
 */
package com.pelnenia.pelnenia.article;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavonix.database.modelobjects.QueryOrder;
import com.quavonix.util.DateWrapper;
import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.AppDelegate;
import com.pelnenia.pelnenia.activities.LeftMenuActivity;
import com.pelnenia.pelnenia.adapters.ArticleListAdapter;
import com.pelnenia.pelnenia.adapters.SettingsListAdapter;
import com.pelnenia.pelnenia.api.WebServiceHelper;
import com.pelnenia.pelnenia.database.Article;
import com.pelnenia.pelnenia.database.modelobjects.Settings;
import com.pelnenia.pelnenia.fragments.base.ListPositionFragment;
import com.pelnenia.pelnenia.util.ColorUtil;
import com.pelnenia.pelnenia.util2.Analytics;
import com.pelnenia.pelnenia.util2.AppPreferences;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FavoritesFragment extends ListPositionFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Top-level navigation row. When it is null, fetchArticles picks the first "mainnav" row by
     * sortOrder.
     */
    public Settings rootSettings;
    /**
     * Starting filter text. In SearchQuery mode, an emptied search box falls back to it.
     */
    public String searchQuery;
    /**
     * Only Setting mode allows settings loads. In SearchQuery mode with no filter text,
     * fetchArticles requests nothing.
     */
    public Mode mode = Mode.Setting;
    private EditText searchBox;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView menuList;
    private SettingsListAdapter menuAdapter;
    private SwipeRefreshLayout refreshLayout;
    private ArticleListAdapter articleAdapter;
    /**
     * Keeps the adapter's list when an article is opened, so a recreated view can fill the grid
     * again without waiting for the network.
     */
    private List<Article> articles = new ArrayList<>();
    /**
     * Latest replies of the tag and search requests, kept apart until both have arrived so they
     * can be merged.
     */
    private List<Article> settingsArticles = new ArrayList<>();
    private List<Article> searchArticles = new ArrayList<>();
    private PublisherAdView adView;
    /**
     * Each flag is true while its request is outstanding. The refresh spinner stops only when both
     * are false.
     */
    private boolean pendingSettingsLoad = false;
    private boolean pendingSearchLoad = false;
    /**
     * Set in onCreate, so only the first view creation blanks the grid and shows the spinner.
     * Views recreated later keep the restored articles.
     */
    private boolean initialLoad = false;
    private int pageSize = 30;
    /**
     * Total number of articles last requested, not an offset. With a pageSize of 30, loadMore asks
     * for 60 and then 90, and each fetch starts from the top again.
     */
    private int currentLimit = pageSize;
    /**
     * Secondary nav of rootSettings. While it is the active setting, the title shows the root's
     * name instead of its own.
     */
    private Settings selectedSettings;
    private BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (rootSettings != null) {
                // Rereads the root row from the database by its primary key, so changed fields are
                // picked up. If the row no longer exists, the result is null.
                rootSettings = (Settings) new Settings().findFirst(null, rootSettings.getPrimaryKey() + " == " + rootSettings.getPrimaryValue());
            }
            if (rootSettings != null) {
                // Holds the old object because the match below is by identity, and the reload
                // gives new objects.
                Settings shownSecondary = selectedSettings;
                selectedSettings = rootSettings.findSecondaryNav();
                // The active secondary nav follows its reloaded row, so the title keeps the root's name.
                if (menuAdapter.activeSetting == shownSecondary) {
                    menuAdapter.activeSetting = selectedSettings;
                }
            } else {
                // With no root row, fetchArticles looks up the main navigation again and loads it.
                fetchArticles(pageSize);
            }
            menuAdapter.loadItems();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article_grid, null);

        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.menu_layout);
        searchBox = (EditText) rootView.findViewById(R.id.right_menu_search);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.article_list_refreshControl);

        //search area highlight color
        rootView.findViewById(R.id.right_menu_search_background)
            .setBackgroundColor(ColorUtil.adjustColor(getActivity().getResources().getColor(R.color.main)));

        refreshLayout.setOnRefreshListener(this);
        articleAdapter = new ArticleListAdapter(getActivity(), getActivity().getLayoutInflater(), this);
        // Hands the saved list back to the adapter with more-available set, then points articles
        // at a new list, so a later clear() in reloadArticles leaves the handed-over list alone.
        if (articles != null) {
            articleAdapter.setArticles(articles, true);
            articles = new ArrayList<>();
        }
        gridView = (GridView) rootView.findViewById(R.id.article_grid);
        gridView.setAdapter(articleAdapter);
        gridView.setOnItemClickListener(this);
        // Column count depends on screen width, so it is set before anything is shown.
        updateColumns();

        menuAdapter = new SettingsListAdapter(getActivity(), getActivity().getLayoutInflater());
        menuAdapter.sourceType = mode;
        menuAdapter.filterText = searchQuery;
        menuAdapter.selectedItem = rootSettings;
        // The secondary nav is active when the root has one. Otherwise the root itself is active,
        // and that may still be null.
        if (rootSettings != null) {
            selectedSettings = rootSettings.findSecondaryNav();
            menuAdapter.activeSetting = selectedSettings;
        }
        if (menuAdapter.activeSetting == null) {
            menuAdapter.activeSetting = rootSettings;
        }
        menuAdapter.loadItems();
        searchBox.setText(searchQuery);

        menuList = (ListView) rootView.findViewById(R.id.right_menu_list);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(this);

        searchBox.setHint(getString(R.string.search_favorites, getString(R.string.app_search_name)));

        // The search key only closes the drawer. onDrawerClosed then compares the text and runs
        // the search.
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    handled = true;
                }
                return handled;
            }
        });

        // Opening the drawer turns the activity's drawer flag on, and closing it turns the flag
        // off again.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.open_favorites, R.string.close_favorites) {
            /**
             * Called when a drawer has settled in a completely open state.
             * The drawer is interactive at this point.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                ((LeftMenuActivity) getActivity()).setDrawerEnabled(true);
            }

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                boolean search = false;

                //Dismiss the keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                //change search query
                if (menuAdapter.filterText == null) {
                    if (!searchBox.getText().toString().isEmpty()) {
                        search = true;
                    }
                } else {
                    if (!menuAdapter.filterText.equalsIgnoreCase(searchBox.getText().toString())) {
                        search = true;
                    }
                }
                menuAdapter.filterText = searchBox.getText().toString();
                if (mode == Mode.SearchQuery && menuAdapter.filterText.isEmpty()) {
                    //in search mode an emptied box falls back to the original query
                    menuAdapter.filterText = searchQuery;
                    searchBox.setText(searchQuery);
                }
                menuAdapter.notifyDataSetChanged();
                // Closing the drawer with the same term keeps the current list and ad.
                if (search) {
                    reloadArticles();
                    loadAd();
                }

                ((LeftMenuActivity) getActivity()).setDrawerEnabled(false);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);


        RelativeLayout adLayout = (RelativeLayout) rootView.findViewById(R.id.articles_ad_view);

        // The ad view is built in code. A resource boolean picks the tablet or phone ad unit.
        adView = new PublisherAdView(getContext());
        adView.setAdSizes(AdSize.BANNER);
        if (getResources().getBoolean(R.bool.isTablet)) {
            adView.setAdUnitId(getString(R.string.google_ads_tablet));
        } else {
            adView.setAdUnitId(getString(R.string.google_ads));
        }
        adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        adLayout.addView(adView);

        loadAd();

        // On first creation the grid is emptied and the spinner is shown 24dp from the top,
        // converted to pixels. It runs until the fetch that onResume starts returns.
        if (initialLoad) {
            articleAdapter.setArticles(null, false);
            int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
            refreshLayout.setProgressViewOffset(false, 0, top);

            refreshLayout.setRefreshing(true);
            initialLoad = false;
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before onCreateView runs, which reads and clears it.
        initialLoad = true;
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_favorites, menu);
        // Forces the favorites icon into the action bar instead of the overflow menu.
        menu.findItem(R.id.menu_favorites).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Columns are counted again for the new width. The adapter refresh is posted 100 ms later
        // on a Handler created on the calling thread.
        updateColumns();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                articleAdapter.notifyDataSetChanged();
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title and menu are refreshed first. onRefresh then fetches again at the current
        // limit, so a list that was paged longer is fetched whole.
        updateTitle();

        menuAdapter.loadItems();

        onRefresh();

        // Paired with the unregister in onPause, so broadcasts are handled only while the fragment
        // is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(settingsReceiver, new IntentFilter("SettingsUpdatedNotification"));
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(settingsReceiver);
    }

    @Override
    public void onDestroyView() {
        // The ad view is destroyed before the view hierarchy is torn down.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroyView();
    }

    /**
     * Width in dp is pixels divided by density. 1080 px at density 3 is 360 dp, which gives one
     * column, while 1600 px at density 2 is 800 dp, which gives two. The landscape resource flag
     * also forces two columns.
     */
    public void updateColumns() {
        Point size = new Point();
        ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        if (((size.x / getResources().getDisplayMetrics().density) > 700) || getResources().getBoolean(R.bool.landscape)) {
            gridView.setNumColumns(2);
        } else {
            gridView.setNumColumns(1);
        }
    }

    /**
     * Filter text takes priority for the title. Next comes the active setting, shown under the
     * root's name when it is the secondary nav. With neither, the title is blank.
     */
    private void updateTitle() {
        String screenName = "";
        if (menuAdapter.filterText != null && !menuAdapter.filterText.isEmpty()) {
            screenName = "Search";
            ((LeftMenuActivity) getActivity()).setNavTitle(menuAdapter.filterText);
        } else if (menuAdapter.activeSetting != null) {
            if (menuAdapter.activeSetting == selectedSettings) {
                screenName = rootSettings.name;
            } else {
                screenName = menuAdapter.activeSetting.name;
            }
            ((LeftMenuActivity) getActivity()).setNavTitle(screenName);
        } else {
            ((LeftMenuActivity) getActivity()).setNavTitle("");
        }

        // Tracked as e.g. "Search Feed". With no title, the screen name is " Feed".
        Analytics.trackScreen(screenName + " Feed");
    }

    /**
     * Clears all cached lists, empties the grid and shows the spinner before fetching. Fetching
     * only the first page resets currentLimit to pageSize.
     */
    private void reloadArticles() {
        articles.clear();
        settingsArticles.clear();
        searchArticles.clear();

        articleAdapter.setArticles(null, false);
        refreshLayout.setRefreshing(true);

        fetchArticles(pageSize);

        updateTitle();
    }

    /**
     * Raises the total by one page. With currentLimit at 30 this requests 60, and the whole list
     * comes back from the server again.
     */
    public void loadMore() {
        fetchArticles(currentLimit + pageSize);
    }

    private void fetchArticles(final int limit) {
        //load the main navigation settings when none are set
        if (rootSettings == null) {
            // Picks the "mainnav" row ordered by sortOrder, and syncs the menu adapter and title
            // to the choice.
            rootSettings = (Settings) new Settings().findFirst(Arrays.asList(new QueryOrder("sortOrder", true)), "lower(settingsGroup) == \"mainnav\"");
            menuAdapter.selectedItem = rootSettings;
            if (rootSettings != null) {
                selectedSettings = rootSettings.findSecondaryNav();
                menuAdapter.activeSetting = selectedSettings;
                if (selectedSettings != null) {
                    updateTitle();
                }
            }
        }
        // With no secondary nav, the root itself becomes the active setting.
        if (menuAdapter.activeSetting == null) {
            menuAdapter.activeSetting = rootSettings;
            updateTitle();
        }
        // Recorded before the request, so onRefresh and getApiRequests use this total.
        currentLimit = limit;
        refreshLayout.setEnabled(true);

        // Cleared first so that a branch not taken below leaves nothing marked as pending.
        pendingSettingsLoad = false;
        pendingSearchLoad = false;

        // The tag and search callbacks differ only in the search flag, which tells handleResults
        // and handleError which list and pending flag they update.
        WebServiceHelper.ArticleListCallback tagCallback = new WebServiceHelper.ArticleListCallback() {
            @Override
            public void onArticles(List<Article> articles) {
                handleResults(articles, limit, false);
            }

            @Override
            public void onResult(boolean timeout) {
                handleError(timeout, false, false);
            }
        };


        WebServiceHelper.ArticleListCallback searchCallback = new WebServiceHelper.ArticleListCallback() {
            @Override
            public void onArticles(List<Article> articles) {
                handleResults(articles, limit, true);
            }

            @Override
            public void onResult(boolean timeout) {
                handleError(timeout, false, true);
            }
        };

        WebServiceHelper.ArticleListCallback settingsCallback = new WebServiceHelper.ArticleListCallback() {
            @Override
            public void onArticles(List<Article> articles) {
                // More pages are assumed when the reply is exactly as long as the limit. With a
                // limit of 30, 30 results shows more and 17 shows none.
                boolean moreArticles = limit == articles.size();
                articleAdapter.setArticles(articles, moreArticles);


                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResult(boolean timeout) {
                refreshLayout.setRefreshing(false);

                if (timeout) {
                    AppDelegate.showErrorDialog(R.string.global_timeout_title, R.string.global_timeout_message, getActivity());
                } else {
                    AppDelegate.showErrorDialog(R.string.articles_refresh_error_title, R.string.articles_refresh_error_message, getActivity());
                }
            }
        };

        // Any filter text sends a search request. A tag request goes out too unless the active
        // setting is a video nav. Without filter text, only Setting mode with an active setting
        // sends the settings request.
        if (menuAdapter.filterText != null && !menuAdapter.filterText.isEmpty()) {
            pendingSearchLoad = true;
            WebServiceHelper.getInstance().searchArticles(limit, menuAdapter.filterText, searchCallback);

            //if a video nav, dont run searchtags
            if (menuAdapter.activeSetting == null || !menuAdapter.activeSetting.isVideo()) {
                pendingSettingsLoad = true;
                WebServiceHelper.getInstance().loadArticlesByTags(limit, menuAdapter.filterText, tagCallback);
            }
        } else if (mode == Mode.Setting && menuAdapter.activeSetting != null) {
            pendingSettingsLoad = true;

            WebServiceHelper.getInstance().loadArticlesBySettings(limit, menuAdapter.activeSetting, settingsCallback);
        }
    }

    /**
     * Every caller shown passes hideErrorUI as false, so a dialog is shown. Only the failed side's
     * flag is cleared, and the spinner stops once neither side is pending.
     */
    private void handleError(boolean timeout, boolean hideErrorUI, boolean search) {
        if (!hideErrorUI) {
            if (timeout) {
                AppDelegate.showErrorDialog(R.string.global_timeout_title, R.string.global_timeout_message, getActivity());
            } else {
                AppDelegate.showErrorDialog(R.string.articles_refresh_error_title, R.string.articles_refresh_error_message, getActivity());
            }
        }
        if (search) {
            pendingSearchLoad = false;
        } else {
            pendingSettingsLoad = false;
        }
        if (!pendingSettingsLoad && !pendingSearchLoad) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Stores the reply in its own list, then works out more-available from the longer list. With a
     * limit of 30: settings 30 and search 12 gives true, settings 10 and search 30 gives true, and
     * both 20 gives false. The limit > 0 check stops a limit of 0 matching empty lists.
     */
    private void handleResults(List<Article> articles, int limit, boolean search) {
        boolean moreArticles = false;

        if (search) {
            pendingSearchLoad = false;
            searchArticles = articles;
        } else {
            pendingSettingsLoad = false;
            settingsArticles = articles;
        }

        if (settingsArticles.size() >= searchArticles.size()) {
            if (settingsArticles.size() == limit && limit > 0) {
                moreArticles = true;
            }
        } else if (searchArticles.size() == limit && limit > 0) {
            moreArticles = true;
        }

        //wait till we have results from both api calls
        if (!pendingSettingsLoad && !pendingSearchLoad) {
            articleAdapter.setArticles(mergeArticles(), moreArticles);
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Joins both lists and sorts them with Article.DateComparator. The cutoff is the last element
     * of the sorted settings list, replaced by the last element of the sorted search list when
     * that one's postDate is later by isAfter. Say settings ends at an article from day 10 and
     * search ends at one from day 12. The merge is then cut at the day-12 article, and the day-10
     * article beyond it is dropped. If either date is null, the settings end is kept.
     */
    private List<Article> mergeArticles() {
        // Copies, so sorting does not reorder the stored replies.
        List<Article> settingsList = new ArrayList<>(settingsArticles);
        List<Article> searchList = new ArrayList<>(searchArticles);

        final List<Article> workingSet = new ArrayList<>(settingsList);
        workingSet.addAll(searchList);

        Collections.sort(workingSet, new Article.DateComparator());
        Collections.sort(settingsList, new Article.DateComparator());
        Collections.sort(searchList, new Article.DateComparator());

        //find endpoints between the two
        Article settingsOldest = null;
        Article searchOldest = null;
        Article limitOldest = null;
        if (settingsList.size() > 0) {
            settingsOldest = settingsList.get(settingsList.size() - 1);
            limitOldest = settingsOldest;
        }
        if (searchList.size() > 0) {
            searchOldest = searchList.get(searchList.size() - 1);
            if (limitOldest == null) {
                limitOldest = searchOldest;
            } else {
                Date searchDate = searchOldest.postDate;
                Date limitDate = limitOldest.postDate;
                if (searchDate != null && limitDate != null) {
                    if (new DateWrapper(searchDate).isAfter(limitDate)) {
                        limitOldest = searchOldest;
                    }
                }
            }
        }

        if (limitOldest != null) {
            // Returns a subList view of workingSet, up to and including the cutoff found by
            // indexOf. When both lists are empty, the empty workingSet is returned.
            return workingSet.subList(0, workingSet.indexOf(limitOldest) + 1);
        } else {
            return workingSet;
        }
    }

    private void loadAd() {
        if (adView != null) {
            //load google ads

            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
            // Ads are targeted by "channel": "search" while a filter is set, otherwise "list".
            if (menuAdapter.filterText != null && !menuAdapter.filterText.isEmpty()) {
                builder.addCustomTargeting("channel", "search");
            } else {
                builder.addCustomTargeting("channel", "list");
            }
            // No ad is requested when isRunningEspresso reports true.
            if (!AppPreferences.isRunningEspresso()) {
                adView.loadAd(builder.build());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // The fragment listens to both the article grid and the menu list, so the source view
        // decides how a tap is handled.
        if (adapterView == listView || adapterView == gridView) {
            // Article taps are ignored while the right drawer is open.
            if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                // Saved so onCreateView can restore the grid when the user comes back.
                articles = articleAdapter.articles;
                Article selectedArticle = (Article) articleAdapter.getItem(pos);
                if (selectedArticle.isVideo) {
                    VideoFragment videoFragment = new VideoFragment();
                    videoFragment.article = selectedArticle;
                    showFragment(videoFragment, "Videos");
                } else {
                    ArticlePagerFragment articleFragment = new ArticlePagerFragment();
                    // The pager gets only non-video articles, and the page index is the tapped
                    // article's position in that list, not its grid position.
                    articleFragment.articles = articleAdapter.nonVideoArticles;
                    articleFragment.currentPage = articleAdapter.nonVideoArticles.indexOf(selectedArticle);
                    showFragment(articleFragment, "Articles");
                }
            }
        } else {
            // Only Settings rows react. Other menu items are ignored.
            Object selectedItem = menuAdapter.getItem(pos);

            if (selectedItem instanceof Settings) {
                Settings setting = (Settings) selectedItem;
                // Tapping the already active setting with an empty search box does nothing.
                if (searchBox.getText().toString().isEmpty() && menuAdapter.activeSetting == setting) {
                    return;
                }
                // Clearing the text and the filter makes fetchArticles take the settings branch
                // for the new setting.
                searchBox.setText("");
                menuAdapter.filterText = null;
                menuAdapter.activeSetting = setting;

                reloadArticles();
                loadAd();
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home hides the keyboard and then falls through to default handling. The favorites item
        // toggles the right drawer and the activity's drawer flag together.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                //Dismiss the keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

                return super.onOptionsItemSelected(item);
            case R.id.menu_favorites:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    ((LeftMenuActivity) getActivity()).setDrawerEnabled(false);
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    ((LeftMenuActivity) getActivity()).setDrawerEnabled(true);
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRefresh() {
        // Raises the limit to at least one page but keeps a longer paged total. After two loadMore
        // calls, a refresh asks for 90.
        if (currentLimit < pageSize) {
            currentLimit = pageSize;
        }
        fetchArticles(currentLimit);
    }

    @Override
    public List<HashMap<String, String>> getApiRequests() {
        // Follows the same branching as fetchArticles and returns one labelled URL per request
        // that would be sent. URLs that come back null are skipped, and when neither branch
        // applies the list is empty.
        List<HashMap<String, String>> requests = new ArrayList<HashMap<String, String>>();
        if (menuAdapter.filterText != null && !menuAdapter.filterText.isEmpty()) {
            String url;

            //VIDEOS
            url = WebServiceHelper.getInstance().getSearchUrl(currentLimit, menuAdapter.filterText);
            if (url != null) {
                HashMap<String, String> request = new HashMap<String, String>();
                request.put("Articles Video Query URL", url);
                requests.add(request);
            }

            if (menuAdapter.activeSetting == null || !menuAdapter.activeSetting.isVideo()) {
                //TAGS
                url = WebServiceHelper.getInstance().getTagsUrl(currentLimit, menuAdapter.filterText);
                if (url != null) {
                    HashMap<String, String> request = new HashMap<String, String>();
                    request.put("Articles Query URL", url);
                    requests.add(request);
                }
            }
        } else if (mode == Mode.Setting && menuAdapter.activeSetting != null) {
            String url = WebServiceHelper.getInstance().buildLimitUrl(currentLimit, menuAdapter.activeSetting);
            if (url != null) {
                HashMap<String, String> request = new HashMap<String, String>();
                request.put("Articles Settings URL", url);
                requests.add(request);
            }
        }

        return requests;
    }

    public enum Mode {Setting, SearchQuery}

}
