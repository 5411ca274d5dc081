/*
 * Holds one post or video entry as a serializable model. parseList builds these models from a JSON
 * array, and display helpers read them afterwards. When a video title is present, parseList
 * replaces the post's title, thumbnails, label and author with the video values. getColor2 chooses
 * between the two parsed hex colors by the swap flag and falls back to an app color resource.
 * getTimeAgo turns postDate into a short age label, and getDisplayName picks the first non-empty
 * of override text, site name and author. DateComparator orders articles newest first.
 */
package com.pelnenia.pelnenia.database;

import android.graphics.Color;

import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.AppDelegate;
import com.pelnenia.pelnenia.util.JsonHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Article implements Serializable {

    public int blogId = 0;
    public int postId = 0;
    public String postKey;
    public int commentCount = 0;
    public Date postDate;
    public String postAuthor;
    public String permalink;
    public String postExcerpt;
    public String postImage;
    public String postImageLarge;
    public String postTitle;
    public String siteName;
    public String webLink;
    public String accountId;
    public String guid;
    public String policyKey;

    public String section;
    public String subcategory;
    public String market;
    public String site;
    public String topic;

    private String overrideText;
    private String darkColor;
    private String lightColor;
    public int colorSwap = 0;
    public boolean isVideo = false;

    // Convenience method for parsing json objects list into article models
    public static List<Article> parseList(JsonArray jsonList, String overrideText) {
        // One parser in the default time zone serves every element; it is a local, so no other
        // thread shares it.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Article> articleList = new ArrayList<Article>();
        for (int i=0; i<jsonList.size(); i++) {
            JsonElement articleData = jsonList.get(i);
            // Elements that are not JSON objects (nulls, primitives, nested arrays) are skipped,
            // so the result can be shorter than the input array.
            if (articleData.isJsonObject()) {
                JsonObject object = articleData.getAsJsonObject();
                Article article = new Article();
                article.blogId = JsonHelper.getInt(object, "blog_id");
                article.postId = JsonHelper.getInt(object, "post_id");
                article.commentCount = JsonHelper.getInt(object, "comment_count");
                article.permalink = JsonHelper.getString(object, "permalink");
                article.postImage = JsonHelper.getString(object, "post_image");
                article.postImageLarge = JsonHelper.getString(object, "post_image_large");
                article.postKey = JsonHelper.getString(object, "post_key");
                article.webLink = JsonHelper.getString(object, "web_view_permalink");
                article.postAuthor = JsonHelper.getString(object, "post_author_name");
                // overrideText names a JSON key, not a value. Passing "topic" stores each
                // element's topic string as the override. Passing null leaves the field null, and
                // getDisplayName falls through to the site name.
                if (overrideText != null) {
                    article.overrideText = JsonHelper.getString(object, overrideText);
                }
                // Title, site name and excerpt go through the HTML text helper, while the other
                // strings above are read raw.
                article.postTitle = JsonHelper.getHtmlText(object, "post_title");
                article.siteName = JsonHelper.getHtmlText(object, "site_name");
                article.postExcerpt = JsonHelper.getHtmlText(object, "post_excerpt");
                article.darkColor = JsonHelper.getString(object, "darker_color");
                article.lightColor = JsonHelper.getString(object, "lighter_color");
                article.colorSwap = JsonHelper.getInt(object, "uix_color_swap");

                // A date that fails to parse is swallowed and postDate stays null; getTimeAgo then
                // returns an empty string and DateComparator sorts the article last.
                String dateStr = JsonHelper.getString(object, "post_date_utc");
                if (dateStr != null) {
                    try {
                        article.postDate = dateFormat.parse(dateStr);
                    } catch (ParseException ex) {

                    }
                }

                // A non-null video_title marks a video. postImage and postImageLarge are then
                // always overwritten from the video thumbnail keys, whether or not those keys are
                // present.
                String videoTitle = JsonHelper.getHtmlText(object, "video_title");
                if (videoTitle != null) {
                    article.isVideo = true;
                    article.postTitle = videoTitle;
                    article.accountId = JsonHelper.getHtmlText(object, "account_id");
                    article.guid = JsonHelper.getHtmlText(object, "guid");
                    article.postImage = JsonHelper.getHtmlText(object, "video_thumbnail");
                    article.postImageLarge = JsonHelper.getHtmlText(object, "video_thumbnail_large");
                    article.policyKey = JsonHelper.getHtmlText(object, "policy_key");

                    // Label and video author replace the site name and post author only when
                    // present, unlike the thumbnails above.
                    String label = JsonHelper.getHtmlText(object, "label");
                    if (label != null) {
                        article.siteName = label;
                    }

                    String videoAuthor = JsonHelper.getString(object, "video_author");
                    if (videoAuthor != null) {
                        article.postAuthor = videoAuthor;
                    }
                }
                else {
                    article.isVideo = false;
                }

                article.site = JsonHelper.getString(object, "site_url");
                article.section = JsonHelper.getString(object, "vertical");
                article.subcategory = JsonHelper.getString(object, "division");
                article.market = JsonHelper.getString(object, "local_market");
                article.topic = JsonHelper.getString(object, "topic");
                articleList.add(article);
            }
        }
        return articleList;
    }

    /**
     * With colorSwap non-zero the light color is tried first, otherwise the dark one, and each
     * falls back to the other. Example: colorSwap 1, lighter_color "zz" and darker_color "112233"
     * give the dark color, since "#zz" fails to parse.
     */
    public int getColor2() {
        if (colorSwap != 0) {
            Integer color = getLightColor();
            if (color != null) {
                return color;
            }
            color = getDarkColor();
            if (color != null) {
                return color;
            }
        }
        else {
            Integer color = getDarkColor();
            if (color != null) {
                return color;
            }
            color = getLightColor();
            if (color != null) {
                return color;
            }
        }
        // Reached only when neither stored color parses.
        return AppDelegate.getAppContext().getResources().getColor(R.color.main);
    }

    /**
     * Accepts the stored hex with or without a leading '#', so "1A2B3C" is parsed as "#1A2B3C".
     * Any parse failure yields null instead of throwing.
     */
    public Integer getDarkColor()
    {
        if (darkColor != null)
        {
            if (darkColor.startsWith("#"))
            {
                try
                {
                    return Color.parseColor(darkColor);
                }
                catch (Exception ex)
                {

                }
            }
            else
            {
                try
                {
                    return Color.parseColor("#" + darkColor);
                }
                catch (Exception ex)
                {

                }
            }
        }
        return null;
    }

    /**
     * Same rules as getDarkColor, applied to the lighter color string.
     */
    public Integer getLightColor()
    {
        if (lightColor != null)
        {
            if (lightColor.startsWith("#"))
            {
                try
                {
                    return Color.parseColor(lightColor);
                }
                catch (Exception ex)
                {

                }
            }
            else
            {
                try
                {
                    return Color.parseColor("#" + lightColor);
                }
                catch (Exception ex)
                {

                }
            }
        }
        return null;
    }

    /**
     * Returns a compact age such as "5m", "3h", "2d", "4w" or "1y", or an empty string when no
     * date is set.
     */
    public String getTimeAgo()
    {
        if (postDate == null)
        {
            return "";
        }
        // The date is formatted in the default zone and reparsed after the zone is switched to
        // UTC. creationDate therefore differs from postDate by the default zone's offset. Example:
        // at UTC+2, 12:00 local formats as "12:00:00" and reads back as 12:00 UTC, two hours after
        // postDate.
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateText = sourceFormat.format(postDate);
        sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // If the reparse fails, minutes stays 0 and the label is "1m".
        long minutes = 0;
        try
        {
            Date now = new Date();
            Date creationDate = sourceFormat.parse(dateText);
            long diff = now.getTime() - creationDate.getTime();
            minutes = diff / 1000 / 60;
        }
        catch (ParseException ex)
        {

        }

        // Each band rounds down: 44 minutes gives "44m", 45 to 89 give "1h", and 150 gives 150/60
        // = "2h". A date in the future gives a negative count and also lands here as "1m".
        if (minutes <= 1)
        {
            return "1m";
        }
        else if (minutes >= 2 && minutes <= 44)
        {
            return minutes + "m";
        }
        else if (minutes >= 45 && minutes <= 89)
        {
            return "1h";
        }
        else if (minutes >= 90 && minutes <= 1439)
        {
            return (minutes / 60) + "h";
        }
        else if (minutes >= 1440 && minutes <= 2879)
        {
            return "1d";
        }
        else if (minutes >= 2880 && minutes <= 10079)
        {
            // Integer division: 9000 / 1440 gives "6d".
            return (minutes / 1440) + "d";
        }
        else if (minutes >= 10080 && minutes <= 20159)
        {
            return "1w";
        }
        else if (minutes >= 20160 && minutes <= 525599)
        {
            // This band ends at 525599 minutes, so it tops out at 525599 / 10080 = "52w".
            return (minutes / 10080) + "w";
        }
        else if (minutes >= 525600 && minutes <= 1051199)
        {
            return "1y";
        }
        else
        {
            // Past two years the count is whole years: 1100000 / 525600 gives "2y".
            return (minutes / 525600) + "y";
        }
    }

    /**
     * A null or empty value at each level falls through to the next; all three empty gives "".
     */
    public String getDisplayName() {
        if (overrideText != null && !overrideText.isEmpty()) {
            return overrideText;
        }
        else if (siteName != null && !siteName.isEmpty()) {
            return siteName;
        }
        else if (postAuthor != null && !postAuthor.isEmpty()) {
            return postAuthor;
        }
        else {
            return "";
        }
    }

    /**
     * Builds a multi-line dump of the main fields for logging, with the raw color strings under
     * article-prefixed labels.
     */
    @Override
    public String toString() {
        String string = "\n" + getClass().getSimpleName() + " (";
        string += "\nblogId = " + blogId;
        string += "\npostId = " + postId;
        string += "\npostKey = " + postKey;
        string += "\ncommentCount = " + commentCount;
        string += "\npostDate = " + postDate;
        string += "\npostAuthor = " + postAuthor;
        string += "\npermalink = " + permalink;
        string += "\npostExcerpt = " + postExcerpt;
        string += "\npostImage = " + postImage;
        string += "\npostImageLarge = " + postImageLarge;
        string += "\npostTitle = " + postTitle;
        string += "\nsiteName = " + siteName;
        string += "\nwebLink = " + webLink;
        string += "\narticleDarkColor = " + darkColor;
        string += "\narticleLightColor = " + lightColor;
        string += "\ncolorSwap = " + colorSwap;

        string += "\nsite = " + site;
        string += "\nsection = " + section;
        string += "\nsubcategory = " + subcategory;
        string += "\nmarket = " + market;
        string += "\ntopic = " + topic;

        string += "\n)";
        return string;
    }

    /**
     * Sorts newest first, with dateless articles after all dated ones.
     */
    public static class DateComparator implements Comparator<Article> {
        @Override
        public int compare(Article o1, Article o2) {
            return this.compareDates(o1, o2);
        }

        public int compareDates(Article article1, Article article2) {
            // Articles without a date go last.
            if (article1.postDate == null || article2.postDate == null) {
                // At least one date is null here. Null versus dated gives 1 - 0 = 1 (null after),
                // dated versus null gives -1, and two nulls compare equal.
                return (article1.postDate == null ? 1 : 0) - (article2.postDate == null ? 1 : 0);
            }
            // Arguments are reversed so later dates sort first.
            return article2.postDate.compareTo(article1.postDate);
        }
    }

}
