/*
 * Shows one banner ad in a container by reusing AdFeed with the BANNER position and a count of 1.
 */
package com.tool.av.video.ad;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdBanner {

    private Activity activity;
    private FrameLayout adContainer;

    public AdBanner(Activity activity, FrameLayout frameLayout) {
        this.activity = activity;
        this.adContainer = frameLayout;
    }

    public void show() {
        new AdFeed(activity, -1, AdPosConst.BANNER, 1, list -> {
            // AdFeed calls back only with a non-empty list, so get(0) has an item. Old views are
            // removed first, so repeated show() calls do not stack ads.
            adContainer.removeAllViews();
            adContainer.addView(list.get(0));
        }).loadFeed();
    }
}
