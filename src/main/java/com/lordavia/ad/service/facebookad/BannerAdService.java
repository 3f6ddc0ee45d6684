/*
 * Hands out banner views for this package: each createBannerAdView call builds a new BannerAdView
 * from the context, size type and placement id passed to that call.
 */
package com.lordavia.ad.service.facebookad;

import android.content.Context;

import com.lordavia.base.ad.AdSize;
import com.lordavia.base.ad.BaseBannerAdView;

public class BannerAdService implements AdSize {
    private Context context;
    private boolean enabled;
    public BannerAdService(Boolean enabled, Context context) {
        this.context = context;
        this.enabled = enabled;
    }


    @Override
    public BaseBannerAdView createBannerAdView(Context context, AdSize.AdSizeType type, String placementId) {
        return new BannerAdView(context, type, placementId);
    }
}
