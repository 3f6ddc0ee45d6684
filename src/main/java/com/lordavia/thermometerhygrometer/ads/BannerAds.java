/*
 * Creates banner ad views through the Default platform's banner service, unless the user has
 * bought ad removal or a no-ad period is still running. One shared instance, built on first use,
 * holds that service.
 */
package com.lordavia.thermometerhygrometer.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.adcore.service.AdPlatform;
import com.lordavia.base.ad.AdSize;
import com.lordavia.base.ad.BaseBannerAdView;
import com.lordavia.adsdk.factory.AdServiceFactory;
import com.lordavia.thermometerhygrometer.constant.PrefKeys;

public class BannerAds implements AdSize {

    private static BannerAds instance;
    private AdSize adService;

    private BannerAds() {
        adService = AdServiceFactory.getInstance().createBannerService(AdPlatform.Type.Default);
    }

    public static final synchronized BannerAds getInstance() {

        if(instance == null) {
            instance = new BannerAds();
        }
        return instance;
    }

    @Override
    public BaseBannerAdView createBannerAdView(Context context, AdSizeType adSizeType, String adUnitId) {
        BaseBannerAdView bannerAdView = null;
        SharedPreferences prefs = context.getSharedPreferences(PrefKeys.defaultPrefName, Context.MODE_PRIVATE);
        if(!prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) {
            long endTime = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
            // An unset expiry (-1) or a time already reached lets the banner through; an expiry
            // still ahead suppresses it.
            if(endTime == -1 || System.currentTimeMillis() >= endTime ) {
                if(adService != null)
                    bannerAdView = adService.createBannerAdView(context, adSizeType, adUnitId);
            }
        }
        return bannerAdView;
    }

}
