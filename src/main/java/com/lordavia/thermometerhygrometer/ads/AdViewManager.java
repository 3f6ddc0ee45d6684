/*
 * Picks a native ad service for each ad unit and hides ad views while ad removal has been bought
 * or a no-ad period is still running. Service choice goes by the unit's ad type: the two
 * TYPE_FACEBOOK_* types go to the service made for AdPlatform.Type.Facebook, and every other type
 * goes to the Default service. A single lazily created instance holds both services, and static
 * fields hold ad units shared across the app.
 */
package com.lordavia.thermometerhygrometer.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.lordavia.adcore.service.AdPlatform;
import com.lordavia.adsdk.factory.AdServiceFactory;
import com.lordavia.base.ad.AdCallbacks;
import com.lordavia.base.ad.model.NativeAdItem;
import com.lordavia.thermometerhygrometer.MyApplication;
import com.lordavia.thermometerhygrometer.constant.PrefKeys;

public class AdViewManager implements AdCallbacks {

    /**
     * Static slots that other classes can fill; of these, this class reads only lastAd.
     */
    public static NativeAdItem nativeUnit;
    public static NativeAdItem interstitialUnit;
    /**
     * A unit identical to lastAd is still shown during a timed no-ad period, though not after
     * removal has been bought.
     */
    public static NativeAdItem lastAd;
    public static NativeAdItem bannerUnit;
    public static NativeAdItem splashUnit;

    private static AdViewManager instance;
    private AdCallbacks defaultService;
    private AdCallbacks facebookService;

    private AdViewManager() {
        defaultService = AdServiceFactory.getInstance().createNativeAdService(AdPlatform.Type.Default);
        facebookService = AdServiceFactory.getInstance().createNativeAdService(AdPlatform.Type.Facebook);
    }

    /**
     * Built on the first call; the lock stops two threads that call it at once from each building
     * an instance.
     */
    public static final synchronized AdViewManager getInstance() {

        if(instance == null) {
            instance = new AdViewManager();
        }
        return instance;
    }

    @Override
    public void addInitAd(NativeAdItem preloadUnit) {
        if(preloadUnit.getAdType() == NativeAdItem.AdType.TYPE_FACEBOOK_ALL || preloadUnit.getAdType() == NativeAdItem.AdType.TYPE_FACEBOOK_SMALL) {
            if(facebookService != null) {
                facebookService.addInitAd(preloadUnit);
            }
        }
        else {
            if(defaultService != null) {
                defaultService.addInitAd(preloadUnit);
            }
        }
    }

    @Override
    public View getAdView(NativeAdItem unit, AdCallback nativeAdCallback) {

        View v = null;
        if(unit != null) {
            SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences(PrefKeys.defaultPrefName, Context.MODE_PRIVATE);
            if (!prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) {
                long endTime = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
                // -1 means no expiry was ever stored; with an expiry one minute away, only lastAd
                // passes until that minute ends.
                if (lastAd == unit || endTime == -1 || System.currentTimeMillis() >= endTime) {
                    if(unit.getAdType() == NativeAdItem.AdType.TYPE_FACEBOOK_ALL || unit.getAdType() == NativeAdItem.AdType.TYPE_FACEBOOK_SMALL) {
                        if(facebookService != null) {
                            v = facebookService.getAdView(unit, nativeAdCallback);
                        }
                    }
                    else {
                        if (defaultService != null) {
                            v = defaultService.getAdView(unit, nativeAdCallback);
                        }
                    }
                }
            }
        }
        return v;
    }


}
