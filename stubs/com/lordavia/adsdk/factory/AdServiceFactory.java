// Stand-in for the maker's ad SDK (not served by any registry): the factory that hands out the ad services.
package com.lordavia.adsdk.factory;

import android.content.Context;

import com.lordavia.ad.service.facebookad.AdService;
import com.lordavia.ad.service.facebookad.BannerAdService;
import com.lordavia.ad.service.facebookad.InterstitialAdService;
import com.lordavia.ad.service.facebookad.NativeAdService;
import com.lordavia.adcore.service.AdPlatform;
import com.lordavia.adcore.service.InterstitialService;
import com.lordavia.adcore.service.SplashService;
import com.lordavia.base.ad.AdCallbacks;
import com.lordavia.base.ad.AdSize;
import com.lordavia.base.ad.PrestrainProvider;

/**
 * Creates ad services. The only ad module is the Facebook one, so every platform type gets its
 * services. Before init every create method returns null.
 */
public class AdServiceFactory {
    private static AdServiceFactory instance;

    private Context context;
    private String interstitialPlacementId;

    private AdServiceFactory() {
    }

    public static synchronized AdServiceFactory getInstance() {
        if (instance == null) {
            instance = new AdServiceFactory();
        }
        return instance;
    }

    /**
     * Keeps the application context and the interstitial placement id.
     */
    public void init(Context context, String interstitialPlacementId) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.interstitialPlacementId = interstitialPlacementId;
    }

    public AdCallbacks createNativeAdService(AdPlatform.Type type) {
        if (context == null) {
            return null;
        }
        return new NativeAdService(true, context);
    }

    public AdSize createBannerService(AdPlatform.Type type) {
        if (context == null) {
            return null;
        }
        return new BannerAdService(true, context);
    }

    public InterstitialService createInterstitialService(AdPlatform.Type type) {
        if (context == null) {
            return null;
        }
        return new InterstitialAdService(context, interstitialPlacementId);
    }

    public PrestrainProvider createPrestrainService(AdPlatform.Type type) {
        if (context == null) {
            return null;
        }
        return new AdService();
    }

    /**
     * Always null: the project has no splash ad module.
     */
    public SplashService createSplashService(AdPlatform.Type type) {
        return null;
    }
}
