// Stand-in for the maker's ad SDK (not served by any registry): the banner service contract and banner sizes.
package com.lordavia.base.ad;

import android.content.Context;

/**
 * A banner service that creates banner views of a given size.
 */
public interface AdSize {

    BaseBannerAdView createBannerAdView(Context context, AdSizeType type, String placementId);

    /**
     * Banner sizes; the defaults are in dp, values set later are pixels as given by the caller.
     */
    enum AdSizeType {
        BANNER(320, 50);

        private int width;
        private int height;

        AdSizeType(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void setWidth(int px) {
            this.width = px;
        }

        public void setHeight(int px) {
            this.height = px;
        }
    }
}
