// Stand-in for the maker's ad SDK (not served by any registry): the native ad service contract.
package com.lordavia.base.ad;

import android.view.View;

import com.lordavia.base.ad.model.NativeAdItem;

/**
 * A native ad service: registers items for preloading and hands out their ad views.
 */
public interface AdCallbacks {

    void addInitAd(NativeAdItem item);

    /**
     * Returns a ready view, or null when the view comes later through the callback (or was
     * already shown by the item).
     */
    View getAdView(NativeAdItem item, AdCallback callback);

    interface AdCallback {
        /**
         * Returns true when the caller placed the view itself.
         */
        boolean onAdView(View adView);

        void onAdFailed();
    }
}
