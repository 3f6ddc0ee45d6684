/*
 * Reports whether ads are preloaded, by asking the Default platform's preload service. One shared
 * instance, built on first use, wraps that service and answers false when the factory gave none.
 */
package com.lordavia.thermometerhygrometer.ads;

import com.lordavia.adcore.service.AdPlatform;
import com.lordavia.base.ad.PrestrainProvider;
import com.lordavia.adsdk.factory.AdServiceFactory;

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
        // Without a wrapped service there is no preloading.
        if(adService != null) {
            return adService.isPrestrain();
        }
        return false;
    }
}
