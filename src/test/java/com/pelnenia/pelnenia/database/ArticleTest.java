/*
 * Tests how Article parses JSON arrays and the values it derives: display name, time ago, date
 * order and the secondary color. parse hands a Gson array and a byline argument to
 * Article.parseList. The JSON uses single quotes, which Gson's lenient JsonParser accepts.
 */
package com.pelnenia.pelnenia.database;

import android.graphics.Color;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.pelnenia.bluemanhoop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    private static List<Article> parse(String json, String byline) {
        return Article.parseList((JsonArray) new JsonParser().parse(json), byline);
    }

    @Test
    public void parseListReadsPostsAndVideosWithTheBylineOverride() {
        List<Article> articles = parse("[{'post_id': 7, 'post_title': 'A &amp; B', 'site_name': 'Site', 'post_author_name': 'Ann',"
                + " 'post_image': 'p.png', 'byline': 'By Ann', 'post_date_utc': '2016-01-14 03:12:00'}, 'skipped',"
                + " {'video_title': 'Dunk &ndash; 1', 'site_name': 'Site', 'label': 'Clips', 'post_author_name': 'Ann',"
                + " 'video_author': 'Vic', 'account_id': '42', 'guid': '9', 'policy_key': 'pk', 'post_image': 'p.png',"
                + " 'video_thumbnail': 'v.png', 'video_thumbnail_large': 'vl.png'}]", "byline");
        // The plain string 'skipped' is not an object and is dropped, leaving the post and the
        // video.
        assertEquals(2, articles.size());
        Article post = articles.get(0);
        assertEquals(7, post.postId);
        // HTML entities in titles are decoded, here &amp; to &.
        assertEquals("A & B", post.postTitle);
        // With "byline" passed to parseList, the display name is the post's byline; below, with
        // null passed, the same field is ignored and the site name shows.
        assertEquals("By Ann", post.getDisplayName());
        assertFalse(post.isVideo);
        assertNull(post.guid);
        Article video = articles.get(1);
        // An element with video_title is read as a video, and its title decodes &ndash; to an en
        // dash.
        assertTrue(video.isVideo);
        assertEquals("Dunk \u2013 1", video.postTitle);
        // For videos, the images come from the video thumbnails, the author from video_author and
        // the site name from label, in place of post_image and post_author_name.
        assertEquals("42 9 pk v.png vl.png Vic Clips", video.accountId + " " + video.guid + " " + video.policyKey + " "
                + video.postImage + " " + video.postImageLarge + " " + video.postAuthor + " " + video.siteName);
        assertEquals("Clips", video.getDisplayName());
        assertEquals("Site", parse("[{'site_name': 'Site', 'byline': 'By Ann'}]", null).get(0).getDisplayName());
        // JSON nulls read as absent
        Article nulls = parse("[{'post_id': null, 'permalink': null, 'post_title': null}]", null).get(0);
        // A JSON null gives 0 for the number and null for the strings.
        assertEquals("0 null null", nulls.postId + " " + nulls.permalink + " " + nulls.postTitle);
    }

    @Test
    public void timeAgoBucketsAndNewestFirst() {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        // Each offset pairs with the label below, and 20 seconds more is subtracted so each age
        // sits just past its minute mark. 2000 minutes is about 33 hours, shown as 1d; 15000 is
        // about 10 days, 1w; 600000 is about 416 days, 1y. Even an age of 20 seconds shows 1m.
        long[] minutes = {0, 30, 60, 180, 2000, 4320, 15000, 30240, 600000, 1200000};
        String[] expected = {"1m", "30m", "1h", "3h", "1d", "3d", "1w", "3w", "1y", "2y"};
        StringBuilder json = new StringBuilder("[");
        for (long minute : minutes) {
            // Dates are written in UTC to match post_date_utc.
            json.append("{'post_date_utc': '").append(utc.format(new Date(now - minute * 60000 - 20000))).append("'},");
        }
        List<Article> articles = parse(json.append("]").toString(), null);
        for (int i = 0; i < minutes.length; i++) {
            assertEquals(minutes[i] + " minutes", expected[i], articles.get(i).getTimeAgo());
        }

        List<Article> sorted = parse("[{'post_id': 1, 'post_date_utc': '2016-01-12 10:15:00'}, {'post_id': 4, 'post_date_utc': 'soon'},"
                + " {'post_id': 2, 'post_date_utc': '2016-01-14 03:12:00'}, {'post_id': 3, 'post_date_utc': '2016-01-13 18:40:00'}]", null);
        // The order is newest first, and 'soon', which can't be parsed, sorts after every dated
        // article.
        Collections.sort(sorted, new Article.DateComparator());
        assertEquals("2 3 1 4", sorted.get(0).postId + " " + sorted.get(1).postId + " " + sorted.get(2).postId + " " + sorted.get(3).postId);
        // an article without a date shows no time
        assertEquals("", sorted.get(3).getTimeAgo());
    }

    @Test
    public void color2PrefersDarkUnlessSwappedAndFallsBack() {
        // Colors are accepted with or without '#'.
        List<Article> articles = parse("[{'darker_color': '1d428a', 'lighter_color': '#c8d6f0'},"
                + " {'darker_color': '1d428a', 'lighter_color': 'c8d6f0', 'uix_color_swap': 1},"
                + " {'darker_color': '1d428a', 'uix_color_swap': 1}, {'darker_color': 'nope', 'lighter_color': 'c8d6f0'},"
                + " {'darker_color': 'nope'}]", null);
        int dark = Color.parseColor("#1d428a");
        int light = Color.parseColor("#c8d6f0");
        int main = RuntimeEnvironment.getApplication().getResources().getColor(R.color.main);
        // Without a swap the dark color is used, and with a swap the light one. A swap with no
        // light color falls back to dark, an unparsable dark falls back to light, and with neither
        // usable the app's main color is used.
        int[] expected = {dark, light, dark, light, main};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("article " + i, expected[i], articles.get(i).getColor2());
        }
    }
}
