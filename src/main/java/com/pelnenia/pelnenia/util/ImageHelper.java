/*
 * Loads logo images into an ImageView with Picasso. Before loading, it rewrites any "&h=" height
 * parameter in the URL to suit the screen density. It can also apply ImageTransform, and it tints
 * a background drawable once a load succeeds.
 */
package com.pelnenia.pelnenia.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.pelnenia.bluemanhoop.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageHelper {

    /**
     * Same as the five-argument form, with no background drawable to tint.
     */
    public static void loadLogo(String url, Boolean circular, ImageView imageView, Context context) {
        loadLogo(url, circular, imageView, null, context);
    }

    public static void loadLogo(String url, Boolean circular, ImageView imageView, final GradientDrawable backgroundDrawable, final Context context) {
        final float density = context.getResources().getDisplayMetrics().density;
        float multiplier;
        // Density buckets: below 1.5 gives 1, below 2.5 gives 2, and anything higher gives 3.
        if (density < 1.5) {
            multiplier = 1;
        } else if (density < 2.5) {
            multiplier = 2;
        } else {
            multiplier = 3;
        }
        if (url != null) {
            // Everything from "&h=" on is replaced, so any later parameters are dropped. At
            // density 2 the URL ends in "&h=56.0", because a float is formatted.
            int i = url.indexOf("&h=");
            if (i >= 0) {
                url = url.substring(0, i) + "&h=" + String.valueOf(28f * multiplier);
            }
        }

        // Cancels any earlier load for this view, so a reused view does not receive a stale image.
        Picasso.with(context).cancelRequest(imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // A null or empty URL starts no load, which leaves the view as it was after the cancel.
        if (url != null && !url.isEmpty()) {
            RequestCreator requestCreator = Picasso.with(context).load(url).tag(101)
                    .fit().centerInside();
            if (circular) {
                requestCreator.transform(new ImageTransform());
            }
            requestCreator.into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // Only a successful load tints the background. Errors leave it unchanged.
                    if (backgroundDrawable != null) {
                        backgroundDrawable.setColor(context.getResources().getColor(R.color.teamIconColor));
                    }
                }

                @Override
                public void onError() {

                }
            });
        }

    }
}
