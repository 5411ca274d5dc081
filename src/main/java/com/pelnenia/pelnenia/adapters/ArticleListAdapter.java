/*
 * Supplies article cards to a sectioned list, with an optional trailing section that triggers
 * loading the next page. setArticles stores the list and splits it into video and non-video lists.
 * It also builds an "Articles" section and, when more pages exist, a "More" section. bindView
 * sizes each card from its width and fills in the title, byline, image and color. The "More"
 * section is a custom row, and creating it asks the host fragment to load more at most once per
 * setArticles call.
 */
package com.pelnenia.pelnenia.adapters;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavonix.adapters.SectionedAdapter;
import com.quavonix.adapters.ViewHolder;
import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.database.Article;
import com.pelnenia.pelnenia.article.FavoritesFragment;
import com.pelnenia.pelnenia.util2.FontUtil;
import com.pelnenia.pelnenia.views.ShareTriangle;
import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArticleListAdapter extends SectionedAdapter<ArticleListAdapter.ArticleViewHolder>
{
    /**
     * The whole list as given, plus its split by isVideo; both split lists are rebuilt empty on
     * every setArticles call, even when articles is null.
     */
    public List<Article> articles;
    public List<Article> nonVideoArticles;
    public List<Article> videoArticles;

    /**
     * Receives loadMore when the trailing row is created.
     */
    FavoritesFragment host;
    /**
     * Set by setArticles and cleared when the "More" row is first created. A "More" row recreated
     * by scrolling therefore does not call loadMore again until new articles arrive.
     */
    boolean pendingRefresh = false;
    Context context;
    LayoutInflater inflater;

    public ArticleListAdapter(Context context, LayoutInflater inflater, FavoritesFragment host)
    {
        super();

        this.context = context;
        this.inflater = inflater;
        this.host = host;
    }

    public void setArticles(List<Article> articles, boolean hasMore)
    {
        this.articles = articles;
        this.pendingRefresh = true;

        this.nonVideoArticles = new ArrayList<>();
        this.videoArticles = new ArrayList<>();

        if (articles != null)
        {
            // Split into video and non-video, for filtering
            for (Article article : articles)
            {
                if (!article.isVideo)
                {
                    this.nonVideoArticles.add(article);
                }
                else
                {
                    this.videoArticles.add(article);
                }
            }
        }

        // Insertion order makes "Articles" section 0 and "More" section 1, which isCustomView
        // relies on.
        Map<Object, List<?>> map = new LinkedTreeMap<>();
        map.put("Articles", articles);

        if (hasMore) map.put("More", null);

        setSections(map);
    }

    @Override
    public View createView(int position, int section, View convertView)
    {
        return inflater.inflate(R.layout.cell_article, null);
    }

    @Override
    public ArticleViewHolder createViewHolder(int position, int section, View view)
    {
        ArticleViewHolder holder = new ArticleViewHolder();
        holder.image = (ImageView) view.findViewById(R.id.cell_article_image);
        holder.playButton = (ImageView) view.findViewById(R.id.cell_article_play_button);
        holder.title = (TextView) view.findViewById(R.id.cell_article_title);
        holder.site = (TextView) view.findViewById(R.id.cell_article_site);
        holder.time = (TextView) view.findViewById(R.id.cell_article_time);
        holder.shares = (TextView) view.findViewById(R.id.cell_article_num_shares);
        holder.bottomLine = view.findViewById(R.id.article_bottom_line);
        holder.sharesBackground = view.findViewById(R.id.cell_article_num_shares_background);
        holder.sharesContainer = view.findViewById(R.id.cell_article_num_shares_view);
        holder.sharesTriangle = (ShareTriangle) view.findViewById(R.id.cell_article_num_shares_triangle);

        // Set font
        holder.title.setTypeface(FontUtil.getMainTypeface(context));
        holder.time.setTypeface(FontUtil.getMainTypeface(context));
        holder.site.setTypeface(FontUtil.getAccentTypeface(context));
        holder.shares.setTypeface(FontUtil.getMainTypeface(context));

        return holder;
    }

    @Override
    public void bindView(int position, int section, int row, ArticleViewHolder holder, View view)
    {
        // A cell not yet laid out measures 0, so its width is estimated from the display.
        int measuredWidth = view.getMeasuredWidth();

        if (measuredWidth == 0)
        {
            Point size = new Point();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
            measuredWidth = size.x;

            // Width in dp decides the column count. For example, 1080 px at density 3 is 360 dp,
            // one column, width 1080. 1600 px at density 2 is 800 dp, two columns, (1600 - 20) / 2
            // = 790.
            float screenWidth = measuredWidth / context.getResources().getDisplayMetrics().density;

            if (screenWidth > 700 || context.getResources().getBoolean(R.bool.landscape))
            {
                // Wide screen or landscape
                measuredWidth -= 20;
                measuredWidth /= 2; // 2 columns
            }
        }

        // Get a height based on the width
        int height = (measuredWidth * 300) / 355;

        // Set the height of the cell
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();

        // A fresh cell may have no layout params yet, so new ones are made at full width.
        if (params == null)
        {
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        }
        else
        {
            params.height = height;
        }

        view.setLayoutParams(params);

        Article article = (Article) getItem(position);

        String title = article.postTitle;

        // Set play button
        if (article.isVideo || (title != null && title.toLowerCase().contains("(video)")))
        {
            holder.playButton.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.playButton.setVisibility(View.GONE);
        }

        // Set titles
        holder.title.setText(title);

        // Set byline and time
        holder.site.setText(article.getDisplayName());
        holder.time.setText(article.getTimeAgo());

        // Set image
        holder.image.setImageDrawable(null);

        if (article.postImageLarge != null && !article.postImageLarge.isEmpty())
        {
            // Load the image
            Picasso.with(context).load(article.postImageLarge).into(holder.image);
        }
        else
        {
            // A recycled cell drops the image load of its previous article
            Picasso.with(context).cancelRequest(holder.image);
        }

        // Set color
        int color = article.getColor2();

        holder.bottomLine.setBackgroundColor(color);
        holder.site.setBackgroundColor(color);
        holder.time.setBackgroundColor(color);

        holder.sharesBackground.setBackgroundColor(color);
        holder.sharesTriangle.setTriangleColor(color);

        // Hide the shares view
        holder.sharesContainer.setVisibility(View.GONE);

    }

    @Override
    public boolean isCustomView(int position, int section)
    {
        // Only the "More" section, present when hasMore was true, is drawn as a custom row.
        return section == 1;
    }

    @Override
    public View createCustomView(int position, int section, View convertView)
    {
        // A new refresh row is inflated on every call; convertView is not reused.
        View refreshView = inflater.inflate(R.layout.cell_refresh, null);

        TextView title = (TextView) refreshView.findViewById(R.id.cell_refresh_title);
        title.setTypeface(FontUtil.getMainTypeface(context));

        if (pendingRefresh)
        {
            // Fetch more data
            pendingRefresh = false;
            host.loadMore();
        }

        return refreshView;
    }

    public static class ArticleViewHolder implements ViewHolder
    {
        public ImageView image;
        public ImageView playButton;
        public TextView title;
        public TextView site;
        public TextView time;
        public TextView shares;
        public View bottomLine;
        public View sharesBackground;
        public View sharesContainer;
        public ShareTriangle sharesTriangle;
    }
}
