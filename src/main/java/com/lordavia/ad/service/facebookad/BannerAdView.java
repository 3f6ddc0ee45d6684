package com.lordavia.ad.service.facebookad;

import android.content.Context;

import com.lordavia.base.ad.AdSize;
import com.lordavia.base.ad.BaseBannerAdView;

public class BannerAdView extends BaseBannerAdView {
    private AdSize.AdSizeType listener;
    private String placementId;

    /**
     * Stores the size type as listener, next to the placement id; only the context goes to the
     * base view.
     */
    public BannerAdView(Context context, AdSize.AdSizeType listener, String placementId) {
        super(context);
        this.listener = listener;
        this.placementId = placementId;
    }
}
