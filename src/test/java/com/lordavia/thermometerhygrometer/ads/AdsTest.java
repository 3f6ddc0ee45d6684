/*
 * Exercises the ad layer under Robolectric with no ad network, swapping private service fields for
 * recorders through the field helper. Each test starts from reset app state and reads the default
 * preferences, where a future no-ad expiry or the remove-ad flag turns requests off. Tests cover
 * routing of native units by type, the Facebook native service's storage and callback parking,
 * interstitials on page switches and on the menu, the bottom banner, the once-a-minute native
 * request on the last page, and the splash and preload settings.
 */
package com.lordavia.thermometerhygrometer.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.ad.service.facebookad.AdService;
import com.lordavia.ad.service.facebookad.InterstitialAdService;
import com.lordavia.ad.service.facebookad.NativeAdService;
import com.lordavia.adcore.service.SplashService;
import com.lordavia.base.ad.AdCallbacks;
import com.lordavia.base.ad.BaseBannerAdView;
import com.lordavia.base.ad.InterstitialAdApi;
import com.lordavia.base.ad.InterstitialAdCallbacks;
import com.lordavia.base.ad.model.NativeAdItem;
import com.lordavia.base.ad.model.NativeAdItem.AdType;
import com.lordavia.thermometerhygrometer.DeviceSupport;
import com.lordavia.thermometerhygrometer.MyApplication;
import com.lordavia.thermometerhygrometer.activitys.MainActivity;
import com.lordavia.thermometerhygrometer.adapter.PageAdapter;
import com.lordavia.thermometerhygrometer.constant.PrefKeys;
import com.nover.thermometer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The ad layer from the application's units through the managers to the Facebook services, with no ad network. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Default preferences holding the no-ad expiry, the remove-ad flag and the page-switch
     * counter.
     */
    private SharedPreferences prefs;

    /** A native ad service and callback that records what reaches it. */
    static class Rec implements AdCallbacks, AdCallbacks.AdCallback {
        /**
         * added logs each registration, while asked and callbacks log each getAdView call in
         * order. getAdView here always returns null.
         */
        final List<NativeAdItem> added = new ArrayList<>(), asked = new ArrayList<>();
        final List<AdCallback> callbacks = new ArrayList<>();
        public void addInitAd(NativeAdItem item) { added.add(item); }
        public View getAdView(NativeAdItem item, AdCallback c) { asked.add(item); callbacks.add(c); return null; }
        public boolean onAdView(View v) { return false; }
        public void onAdFailed() { }
    }

    /** Returns a private field's value and, when value is not null, replaces it. */
    static Object field(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        Object old = f.get(target);
        if (value != null) f.set(target, value);
        return old;
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Idles after each page so every switch's posted work runs before the next switch.
     */
    static void select(ViewPager pager, int... pages) {
        for (int p : pages) { pager.setCurrentItem(p); idle(); }
    }

    @Before
    public void setUp() throws Exception {
        DeviceSupport.resetApp();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.defaultPrefName, Context.MODE_PRIVATE);
    }

    @Test
    public void applicationRegistersUnitsAndManagerRoutesByType() throws Exception {
        AdViewManager m = AdViewManager.getInstance();
        // The manager starts with the Facebook native service. Recorders replace both services,
        // and onCreate runs again so the registration of units reaches them.
        assertTrue(field(m, "facebookService", null) instanceof NativeAdService);
        Rec fb = new Rec(), def = new Rec();
        field(m, "facebookService", fb);
        field(m, "defaultService", def);
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        List<NativeAdItem> units = Arrays.asList(AdViewManager.nativeUnit, AdViewManager.splashUnit,
                AdViewManager.interstitialUnit, AdViewManager.lastAd);
        // The application registers four distinct units, in this order, all with the Facebook
        // service.
        assertEquals(units, fb.added);
        assertEquals(4, new HashSet<>(units).size());

        NativeAdItem admob = new NativeAdItem(AdType.TYPE_ADMOB, "a", R.layout.native_ad_layout);
        m.addInitAd(admob);
        // An AdMob item goes to the default service for both registering and fetching, a Facebook
        // unit goes to the Facebook service, and a null item returns null without reaching either.
        m.getAdView(admob, null);
        m.getAdView(AdViewManager.nativeUnit, null);
        assertNull(m.getAdView(null, null));
        assertEquals(Arrays.asList(admob, admob), Arrays.asList(def.added.get(0), def.asked.get(0)));
        assertEquals(Arrays.asList(AdViewManager.nativeUnit), fb.asked);

        // With the expiry in the future, the nativeUnit request is dropped but lastAd still
        // reaches the service, so asked grows from one entry to two.
        prefs.edit().putLong("KEY_NO_AD_EXPIRE", Long.MAX_VALUE).commit();
        m.getAdView(AdViewManager.nativeUnit, null);
        m.getAdView(AdViewManager.lastAd, null);
        assertEquals(Arrays.asList(AdViewManager.nativeUnit, AdViewManager.lastAd), fb.asked);
        // The remove-ad flag drops both requests, leaving two entries.
        prefs.edit().remove("KEY_NO_AD_EXPIRE").putBoolean("KEY_IS_BUY_REMOVE_AD", true).commit();
        m.getAdView(AdViewManager.nativeUnit, null);
        m.getAdView(AdViewManager.lastAd, null);
        assertEquals(2, fb.asked.size());
    }

    @Test
    public void nativeServiceStoresOnceRefusesOtherTypesAndParksCallback() throws Exception {
        // Registering an equal item twice keeps one entry, and a non-Facebook type throws.
        final NativeAdService s = new NativeAdService(true, RuntimeEnvironment.getApplication());
        NativeAdItem unit = new NativeAdItem(AdType.TYPE_FACEBOOK_SMALL, "p", R.layout.native_ad_layout);
        s.addInitAd(unit);
        s.addInitAd(new NativeAdItem(AdType.TYPE_FACEBOOK_SMALL, "p", R.layout.native_ad_layout));
        assertEquals(1, ((List<?>) field(s, "adList", null)).size());
        try {
            s.getAdView(new NativeAdItem(AdType.TYPE_ADMOB, "p", -1), null);
            fail();
        } catch (RuntimeException expected) {
        }

        Rec callback = new Rec();
        // With no loaded ad, getAdView returns null, parks the callback on the item and marks it
        // loading.
        assertNull(s.getAdView(unit, callback));
        assertSame(callback, unit.getCallback());
        assertTrue(unit.isLoading());

        // With preloading turned off, registering starts no load. A later request with an equal
        // but distinct item loads the stored item and parks the callback there.
        new AdService().setPrestrain(false);
        NativeAdItem stored = new NativeAdItem(AdType.TYPE_FACEBOOK_ALL, "q", R.layout.native_ad_layout);
        NativeAdItem equal = new NativeAdItem(AdType.TYPE_FACEBOOK_ALL, "q", R.layout.native_ad_layout);
        s.addInitAd(stored);
        assertFalse(stored.isLoading());
        assertNull(s.getAdView(equal, callback));
        assertSame(callback, stored.getCallback());
        assertTrue(stored.isLoading()); // the load runs on the stored item that holds the callback
        assertFalse(equal.isLoading());
        idle();
    }

    @Test
    public void interstitialOnFifthPageAndAdItemUnlessRemovedOrPaused() throws Exception {
        MainActivity a = DeviceSupport.launch().get();
        InterstitialAds ads = InterstitialAds.getInstance();
        assertTrue(field(ads, "adService", null) instanceof InterstitialAdService);
        final int[] shown = {0};
        // An InterstitialAdApi that only counts showLoadedAd calls replaces the Facebook service.
        field(ads, "adService", new InterstitialAdApi() {
            public void showLoadedAd() { shown[0]++; }
            public void registerInterstitialAdListener(InterstitialAdCallbacks.Listener l) { }
            public void removeInterstitialAdListener(InterstitialAdCallbacks.Listener l) { }
        });
        ViewPager pager = a.findViewById(R.id.view_pager);
        // These five switches show nothing. The next switch, back to page 0, shows one ad, and the
        // menu's ad item shows another at once.
        select(pager, 1, 2, 3, 2, 1);
        assertEquals(0, shown[0]);
        select(pager, 0);
        assertEquals(1, shown[0]);
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.action_ad)));
        assertEquals(2, shown[0]);

        // Across three showAdByCount calls the stored counter reads 2, 3 and then 1, and exactly
        // one of the calls shows an ad.
        for (int expected : new int[]{2, 3, 1}) {
            ads.showAdByCount(a);
            assertEquals(expected, prefs.getInt(PrefKeys.showPageSwitchAdKey, 1));
        }
        assertEquals(3, shown[0]);

        // Neither a future no-ad expiry nor the remove-ad flag lets the menu item show an ad, so
        // the count stays at 3.
        prefs.edit().putLong("KEY_NO_AD_EXPIRE", Long.MAX_VALUE).commit();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_ad));
        prefs.edit().remove("KEY_NO_AD_EXPIRE").putBoolean("KEY_IS_BUY_REMOVE_AD", true).commit();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_ad));
        assertEquals(3, shown[0]);
    }

    @Test
    public void startedAppAsksFacebookSdkForInterstitial() throws Exception {
        MainActivity a = DeviceSupport.launch().get();
        select((ViewPager) a.findViewById(R.id.view_pager), 1, 2, 3, 2, 0);
        Object service = field(InterstitialAds.getInstance(), "adService", null);
        boolean failed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdSdk")) {
            failed |= item.msg.startsWith("facebookad InterstitialAdService onError");
        }
        // Without a network, the real service is either still loading or has logged an onError
        // under AdSdk; either way the SDK was asked for an interstitial.
        assertTrue((Boolean) field(service, "loading", null) || failed);
    }

    @Test
    public void bannerLoadedInBottomBarThenHidden() throws Exception {
        ActivityController<MainActivity> c = DeviceSupport.launch();
        ViewGroup bar = c.get().findViewById(R.id.lvAdsGoogle);
        // The bar's first child has requested a load, yet the bar itself is gone.
        assertTrue(((BaseBannerAdView) bar.getChildAt(0)).isLoadRequested());
        assertEquals(View.GONE, bar.getVisibility());

        // After the bar is forced visible and a no-ad expiry is set, a pause and resume hides it
        // again.
        bar.setVisibility(View.VISIBLE);
        prefs.edit().putLong("KEY_NO_AD_EXPIRE", Long.MAX_VALUE).commit();
        c.pause().resume();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void moreAdOncePerMinuteAndSplashUnitWhenCommented() throws Exception {
        // With the commented flag set, launch requests the splash unit first.
        prefs.edit().putBoolean(PrefKeys.isCommentedKey, true).commit();
        Rec fb = new Rec();
        field(AdViewManager.getInstance(), "facebookService", fb);
        MainActivity a = DeviceSupport.launch().get();
        assertEquals(Arrays.asList(AdViewManager.splashUnit), fb.asked);

        ViewPager pager = a.findViewById(R.id.view_pager);
        select(pager, 3);
        // Opening page 3 requests interstitialUnit, and its callback accepts a view. Returning to
        // page 3 within a minute then asks for nothing.
        assertSame(AdViewManager.interstitialUnit, fb.asked.get(1));
        assertTrue(fb.callbacks.get(1).onAdView(new View(a)));
        select(pager, 2, 3);
        assertEquals(2, fb.asked.size());
        Object more = ((PageAdapter) pager.getAdapter()).getItem(3);
        // Moving the page's lastAdLoadTime back 61,000 ms, past one minute, lets the next visit
        // request again, making three requests.
        field(more, "lastAdLoadTime", (Long) field(more, "lastAdLoadTime", null) - 61000);
        select(pager, 2, 3);
        assertEquals(3, fb.asked.size());
    }

    @Test
    public void splashWithoutServiceFailsAndPrestrainFollowsTheSwitch() {
        final String[] reason = {null};
        // With a null service, the listener fails straight away with the reason string.
        SplashAds.getInstance().loadSplashAd(null, new SplashService.SplashListener() {
            public void onFailed(String r) { reason[0] = r; }
        });
        assertEquals("no splash ad service", reason[0]);
        assertTrue(PrestrainAds.getInstance().isPrestrain()); // the app turned preloading on
    }
}
