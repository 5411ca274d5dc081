/*
 * Turns an incoming link into a screen. A tagsearch link opens a search list, a link with numeric
 * id and post_id opens that post, and any other link that is a valid URL after forcing https opens
 * as a web article. handleUrl tries the article path only when tag search returns false. Each
 * success adds the fragment over the container and onto the back stack.
 */
package com.pelnenia.pelnenia.util2;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.webkit.URLUtil;

import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.article.ArticlePagerFragment;
import com.pelnenia.pelnenia.article.FavoritesFragment;
import com.pelnenia.pelnenia.database.Article;

import java.util.Arrays;
import java.util.Set;

public class DeepLinkHandler {

    public static boolean handleUrl(FragmentManager supportFragmentManager, String urlScheme) {
        Uri uri = Uri.parse(urlScheme);
        return handleTagSearch(supportFragmentManager, uri) || handleArticleLink(supportFragmentManager, uri);
    }

    private static boolean handleTagSearch(FragmentManager fragmentManager, Uri uri) {
        if ("tagsearch".equalsIgnoreCase(uri.getAuthority())) {
            // The last path segment is the query: path "/news/sports" searches for "sports", and a
            // trailing slash is dropped by split. An empty path yields an empty query, so the
            // method returns false.
            String[] segments = uri.getPath().split("/");
            if (segments.length > 0) {
                String query = segments[segments.length - 1];
                if (query != null && !query.isEmpty()) {
                    FavoritesFragment category = new FavoritesFragment();
                    category.searchQuery = query;
                    category.mode = FavoritesFragment.Mode.SearchQuery;
                    showFragment(fragmentManager, category, "Search");
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean handleArticleLink(FragmentManager fragmentManager, Uri uri) {
        // Open the article by its ids, or else the link itself as a web article
        Set<String> params = uri.getQueryParameterNames();
        // Both ids must be present and parse as integers. A bad number returns false without
        // trying the web fallback, so handleUrl reports the link unhandled. Example:
        // ?id=3&post_id=42&title=Hi opens post 42 of blog 3 titled Hi.
        if (params.contains("id") && params.contains("post_id")) {
            Article article = new Article();
            try {
                article.blogId = Integer.valueOf(uri.getQueryParameter("id"));
                article.postId = Integer.valueOf(uri.getQueryParameter("post_id"));
            } catch (NumberFormatException e) {
                return false;
            }
            if (params.contains("title")) {
                article.postTitle = uri.getQueryParameter("title");
            }

            ArticlePagerFragment articlePager = new ArticlePagerFragment();
            articlePager.articles = Arrays.asList(article);
            articlePager.currentPage = 0;
            showFragment(fragmentManager, articlePager, "Article");
            return true;
        }
        else {
            // Force https for the scheme
            String urlLink = uri.buildUpon().scheme("https").build().toString();
            if (URLUtil.isValidUrl(urlLink)) {
                Article article = new Article();
                article.webLink = urlLink;

                ArticlePagerFragment articlePager = new ArticlePagerFragment();
                articlePager.articles = Arrays.asList(article);
                articlePager.currentPage = 0;
                showFragment(fragmentManager, articlePager, "Article");
                return true;
            }
            return false;
        }
    }

    /**
     * Adds on top of the current fragment rather than replacing it, and the back stack entry lets
     * Back remove it. commit throws if the activity state has already been saved.
     */
    private static void showFragment(FragmentManager fragmentManager, Fragment fragment, String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.fragment_container, fragment, tag);
        ft.addToBackStack(null);
        ft.commit();
    }

}
