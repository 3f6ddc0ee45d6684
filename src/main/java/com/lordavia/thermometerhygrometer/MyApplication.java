package com.lordavia.thermometerhygrometer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lordavia.ad.service.facebookad.AdService;
import com.lordavia.adsdk.factory.AdServiceFactory;
import com.lordavia.base.ad.model.NativeAdItem;
import com.lordavia.thermometerhygrometer.ads.AdViewManager;
import com.lordavia.thermometerhygrometer.bean.Temp;
import com.nover.thermometer.R;

/**
 * The app's Application: holds the shared weather reading, the main-thread handler and the build flavour, and sets up
 * the ad units at start.
 */
public class MyApplication extends Application {
    /**
     * The build flavour; the flavour checks below are all answered from it.
     */
    private static final String FLAVOR = "google_free";

    private static Context appContext;
    private static Handler mainHandler;
    private static Temp temp;
    /**
     * Counts page selections between interstitials (see MainActivity.setupListeners).
     */
    public static int sessionCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        // Preloading on before any ad service or unit exists, so each one requests its ad at once.
        new AdService().setPrestrain(true);
        AdServiceFactory.getInstance().init(this, "YOUR_PLACEMENT_ID_INTERSTITIAL");
        AdViewManager.nativeUnit = new NativeAdItem(NativeAdItem.AdType.TYPE_FACEBOOK_SMALL, "YOUR_PLACEMENT_ID_1", R.layout.native_ad_layout);
        AdViewManager.splashUnit = new NativeAdItem(NativeAdItem.AdType.TYPE_FACEBOOK_ALL, "YOUR_PLACEMENT_ID_2", R.layout.native_ad_layout);
        AdViewManager.interstitialUnit = new NativeAdItem(NativeAdItem.AdType.TYPE_FACEBOOK_ALL, "YOUR_PLACEMENT_ID_3", R.layout.native_ad_layout);
        AdViewManager.lastAd = new NativeAdItem(NativeAdItem.AdType.TYPE_FACEBOOK_ALL, "YOUR_PLACEMENT_ID_4", R.layout.native_ad_layout);
        AdViewManager.getInstance().addInitAd(AdViewManager.nativeUnit);
        AdViewManager.getInstance().addInitAd(AdViewManager.splashUnit);
        AdViewManager.getInstance().addInitAd(AdViewManager.interstitialUnit);
        AdViewManager.getInstance().addInitAd(AdViewManager.lastAd);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Temp getTemp() {
        return temp;
    }

    public static void setTemp(Temp newTemp) {
        temp = newTemp;
    }

    public static boolean isXiaomi() {
        return FLAVOR.equals("version_xiaomi_free");
    }

    public static boolean isGooglePro() {
        return FLAVOR.equals("google_pro");
    }

    public static boolean isThirdMarketPro() {
        return FLAVOR.equals("third_market_pro");
    }

    public static boolean isGoogleFree() {
        return FLAVOR.equals("google_free");
    }

    /**
     * True for the flavours that are neither a free nor a pro edition.
     */
    public static boolean isNotFreeOrPro() {
        return !FLAVOR.endsWith("free") && !FLAVOR.endsWith("pro");
    }

    public static boolean isFreeOrProOrHuawei() {
        return !isNotFreeOrPro() || FLAVOR.contains("huawei");
    }
}
