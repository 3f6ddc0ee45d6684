package com.lordavia.thermometerhygrometer.ads;

import com.lordavia.adcore.service.AdPlatform;
import com.lordavia.base.ad.PrestrainProvider;
import com.lordavia.adsdk.factory.AdServiceFactory;

/**
 * Lazily created singleton around the default platform's prestrain service, which may be null.
 */
public class PrestrainAds implements PrestrainProvider {

    private static PrestrainAds instance;
    private PrestrainProvider adService;

    private PrestrainAds() {
        adService = AdServiceFactory.getInstance().createPrestrainService(AdPlatform.Type.Default);
    }

    public static final synchronized PrestrainAds getInstance() {
        if(instance == null) {
            instance = new PrestrainAds();
        }
        return instance;
    }

    @Override
    public boolean isPrestrain() {
        // The wrapped result is ignored, so this method always returns false.
        if(adService != null) {
            adService.isPrestrain();
        }
        return false;
    }
}
