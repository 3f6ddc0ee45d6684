// Stand-in for the maker's ad SDK (not served by any registry): the base banner view.
package com.lordavia.base.ad;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Banner view base class that keeps its lifecycle state; once destroyed, loadAd does nothing.
 */
public class BaseBannerAdView extends FrameLayout {
    private boolean loadRequested;
    private boolean paused;
    private boolean destroyed;

    public BaseBannerAdView(Context context) {
        super(context);
    }

    public void loadAd() {
        if (destroyed) {
            return;
        }
        loadRequested = true;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public boolean isLoadRequested() {
        return loadRequested;
    }
}
