/*
 * Loads and shows interstitial ads through the Default platform's service, which may be tied to an
 * Activity or not. Calls branch on ActivityInterstitialService and use the Activity-based API for
 * it; any other service goes through InterstitialAdApi. showAd applies the same purchase and
 * no-ad-expiry gating as the other ad classes. showAdByCount keeps a page-switch counter in
 * preferences so that an ad appears only every showInterval calls.
 */
package com.lordavia.thermometerhygrometer.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.adcore.service.ActivityInterstitialService;
import com.lordavia.adcore.service.AdPlatform;
import com.lordavia.adcore.service.InterstitialService;
import com.lordavia.adsdk.factory.AdServiceFactory;
import com.lordavia.base.ad.InterstitialAdApi;
import com.lordavia.base.ad.InterstitialAdCallbacks;
import com.lordavia.thermometerhygrometer.MyApplication;
import com.lordavia.thermometerhygrometer.activitys.BaseActivity;
import com.lordavia.thermometerhygrometer.constant.PrefKeys;

public class InterstitialAds implements InterstitialService{

    private static InterstitialAds instance;
    private InterstitialService adService;
    /**
     * Taken from the application context once, when the instance is built, and then reused by
     * showAd and showAdByCount.
     */
    private SharedPreferences prefs;

    //插页式广告显示间隔值
    public static int showInterval = 3;

    private InterstitialAds() {
        prefs = MyApplication.getAppContext().getSharedPreferences(PrefKeys.defaultPrefName, Context.MODE_PRIVATE);
        adService = AdServiceFactory.getInstance().createInterstitialService(AdPlatform.Type.Default);
    }

    public static final synchronized InterstitialAds getInstance() {
        if(instance == null) {
            instance = new InterstitialAds();
        }
        return instance;
    }


    /**
     * Loads only for Activity-bound services; for any other service this does nothing.
     */
    public void loadAd(Activity context) {

        if(adService instanceof ActivityInterstitialService) {
            ((ActivityInterstitialService) adService).loadInterstitial(context);
        }
    }

    /**
     * Shows nothing once ad removal is bought or while KEY_NO_AD_EXPIRE is still ahead; a null
     * activity also suppresses Activity-bound services.
     */
    public void showAd(Activity context) {
        if(!prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) {
            long endTime = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
            if(endTime == -1 || System.currentTimeMillis() >= endTime ) {
                if(adService != null) {
                    // Any service that is not activity-bound is cast to InterstitialAdApi.
                    // Another type would throw ClassCastException.
                    if(adService instanceof ActivityInterstitialService) {
                        if(context != null) {
                            ((ActivityInterstitialService) adService).showInterstitial(context);
                        }
                    } else {
                        ((InterstitialAdApi) adService).showLoadedAd();
                    }
                }
            }
        }
    }

    public void addAdListener(Activity context,final InterstitialAdCallbacks.Listener listener) {
        if(adService != null) {
            if(adService instanceof ActivityInterstitialService) {
                ((ActivityInterstitialService) adService).addInterstitialListener(context, listener);
            } else {
                ((InterstitialAdApi) adService).registerInterstitialAdListener(listener);
            }
        }
    }

    public void removeAdListener(Activity context,InterstitialAdCallbacks.Listener listener) {
        // For Activity-bound services the listener is removed by context alone, and the listener
        // argument is not used.
        if(adService != null) {
            if(adService instanceof ActivityInterstitialService) {
                ((ActivityInterstitialService) adService).removeInterstitialListener(context);
            } else {
                ((InterstitialAdApi) adService).removeInterstitialAdListener(listener);
            }
        }
    }


    /**
     * Returns early for builds where isNotFreeOrPro is true and when showInterval is negative.
     * Otherwise the stored count, which starts at 1, rises by one per call until it reaches
     * showInterval. With showInterval 3 the count goes 1 to 2, then 2 to 3, and the third call
     * shows an ad and resets it to 1. A value of 0 or 1 shows an ad on every call.
     */
    public void showAdByCount(BaseActivity activity) {
        if(MyApplication.isNotFreeOrPro()) {
            return;
        }

        if(showInterval < 0){
            return;
        }

        int nowCount = prefs.getInt(PrefKeys.showPageSwitchAdKey, 1);
        SharedPreferences.Editor editor = prefs.edit();
        if(nowCount >= showInterval) {

            if(PrestrainAds.getInstance().isPrestrain()) {
                showAd(activity);
            } else {
                showAd(activity);
            }
            editor.putInt(PrefKeys.showPageSwitchAdKey, 1);
        } else {
            editor.putInt(PrefKeys.showPageSwitchAdKey, ++nowCount);
        }
        // apply writes in the background, so a read that follows at once in this process still
        // sees the new count.
        editor.apply();
    }
}
