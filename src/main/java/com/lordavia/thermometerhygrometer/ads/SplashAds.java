/*
 * Loads splash ads into a container through the Default platform's splash service, held in one
 * shared instance built on first use.
 */
package com.lordavia.thermometerhygrometer.ads;

import android.view.ViewGroup;

import com.lordavia.adcore.service.AdPlatform;
import com.lordavia.adcore.service.SplashService;
import com.lordavia.adsdk.factory.AdServiceFactory;

public class SplashAds implements SplashService {

    private static SplashAds instance;
    private SplashService adService;

    private SplashAds() {
        adService = AdServiceFactory.getInstance().createSplashService(AdPlatform.Type.Default);
    }

    public static final synchronized SplashAds getInstance() {

        if(instance == null) {
            instance = new SplashAds();
        }
        return instance;
    }


    @Override
    public void loadSplashAd(ViewGroup adContainer, final SplashListener listener) {
        if(adService == null) {
            if(listener != null) {
                listener.onFailed("no splash ad service");
            }
        }else {
            adService.loadSplashAd(adContainer, listener);
        }
    }
}
