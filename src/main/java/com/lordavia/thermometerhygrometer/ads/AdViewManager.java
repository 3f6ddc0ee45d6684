package com.lordavia.thermometerhygrometer.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.lordavia.adcore.service.AdCallbacks;
import com.lordavia.adcore.service.AdPlatform;
import com.lordavia.adcore.service.unit.AdUnit;
import com.lordavia.adsdk.factory.AdServiceFactory;
import com.lordavia.thermometerhygrometer.MyApplication;
import com.lordavia.thermometerhygrometer.constant.PrefKeys;

/**
 * Sends native ad units to the Facebook or default service by unit type.
 */
public class AdViewManager implements AdCallbacks {

    /**
     * Static units are shared across the whole app.
     */
    public static AdUnit MainNative;
    public static AdUnit NativeUnit02;
    public static AdUnit lastAd;
    public static AdUnit BannerUnit02;
    public static AdUnit NativePortrait;

    private static AdViewManager instance;
    private AdCallbacks defaultService;
    private AdCallbacks facebookService;

    private AdViewManager() {
        defaultService = AdServiceFactory.getInstance().createNativeAdService(AdPlatform.Type.Default);
        facebookService = AdServiceFactory.getInstance().createNativeAdService(AdPlatform.Type.Facebook);
    }

    public static final synchronized AdViewManager getInstance() {

        if(instance == null) {
            instance = new AdViewManager();
        }
        return instance;
    }

    @Override
    public void addInitAd(AdUnit preloadUnit) {
        // Only the two Facebook unit types go to the Facebook service; all others go to the
        // default one. If the chosen service is null, the unit is dropped. preloadUnit must not be
        // null.
        if(preloadUnit.getType() == AdUnit.UnitType.TYPE_FACEBOOK_ALL || preloadUnit.getType() == AdUnit.UnitType.TYPE_FACEBOOK_SMALL) {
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
    public View getAdView(AdUnit unit, AdCallback nativeAdCallback) {

        // Returns null for a null unit, when ads are suppressed, or when the matching service is
        // missing.
        View v = null;
        if(unit != null) {
            SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences(PrefKeys.defaultPrefName, Context.MODE_PRIVATE);
            if (!prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) {
                long endTime = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
                // The lastAd unit ignores the expiry window but still respects the ad removal
                // purchase flag.
                if (lastAd == unit || endTime == -1 || System.currentTimeMillis() >= endTime) {
                    if(unit.getType() == AdUnit.UnitType.TYPE_FACEBOOK_ALL || unit.getType() == AdUnit.UnitType.TYPE_FACEBOOK_SMALL) {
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
