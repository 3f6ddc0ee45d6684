package com.lordavia.ad.service.facebookad;

import android.content.Context;

import com.lordavia.base.ad.AdSize;
import com.lordavia.base.ad.BaseBannerAdView;

public class BannerAdView extends BaseBannerAdView {
    private AdSize.AdSizeType sizeType;
    private String placementId;

    /**
     * Stores the size type next to the placement id; only the context goes to the base view.
     */
    public BannerAdView(Context context, AdSize.AdSizeType sizeType, String placementId) {
        super(context);
        this.sizeType = sizeType;
        this.placementId = placementId;
    }
}
