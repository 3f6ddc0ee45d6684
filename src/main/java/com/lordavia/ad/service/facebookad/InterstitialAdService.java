/*
 * Wraps one Facebook InterstitialAd per instance and relays its SDK callbacks to every registered
 * InterstitialAdCallbacks listener. A load starts through startLoading, whose loading flag
 * prevents overlapping loads, and it ends in the SDK listener's onAdLoaded or onError. With
 * AdService.IsPrestrain set, the service loads at construction, after each display and dismissal,
 * and 8 seconds after each error. Otherwise it loads only when showAd finds nothing ready, and it
 * retries one failure. showAd either shows the ad at once or sets showWhenLoaded, so that
 * dispatchLoaded shows the ad as soon as a load succeeds.
 */
package com.lordavia.ad.service.facebookad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lordavia.base.ad.InterstitialAdApi;
import com.lordavia.base.ad.InterstitialAdCallbacks;
import com.lordavia.base.ad.Logger;
import com.lordavia.callbacks.ToggleListener;

import java.util.Vector;

public class InterstitialAdService implements InterstitialAdApi {
    private final String placementId;
    private InterstitialAd interstitialAd;
    private boolean adCreated = false;
    /**
     * Bound to the main looper, so the delayed retries run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private Vector<InterstitialAdCallbacks.Listener> listeners = new Vector<>();
    /**
     * The service's own readiness flag. A successful load sets it, and so does finding an unshown
     * SDK ad. Errors clear it, and so does every showLoadedAd call, whether or not anything was
     * shown.
     */
    private boolean adLoaded = false;
    /**
     * Set by showAd when no ad is ready; dispatchLoaded consumes it on the next successful load.
     */
    private boolean showWhenLoaded = false;
    private boolean loading = false;
    /**
     * startLoading resets this to 0, and onError retries only while it is still 0. So after start
     * the first failure bumps it to 1 and reloads, and a second failure in a row stops loading.
     */
    private int retryCount = 1;

    public InterstitialAdService(Context context, String placementId){
        this.context = context;
        this.placementId = placementId;
        // The ad object must exist before startLoading, because loadOrNotify dereferences
        // interstitialAd.
        createAdIfNeeded();
        if(AdService.IsPrestrain) {
            startLoading();
        }
    }
    private void createAdIfNeeded() {
        if(!adCreated){
            createAd();
        }
    }

    private void createAd() {
        InterstitialAd ad = new InterstitialAd(context, placementId);
        ad.setAdListener(new InterstitialAdListener() {
            /*实时回调广告的各种状态.*/
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // In preload mode the next ad starts loading as soon as this one is on screen.
                if(AdService.IsPrestrain) {
                    startLoading();
                }
                dispatchDisplayed();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if(AdService.IsPrestrain) {
                    startLoading();
                }
                dispatchDismissed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.error("facebookad InterstitialAdService onError: \n" +
                        "code:" + adError.getErrorCode() +"\n"+
                        " message:"+ adError.getErrorMessage());
                adLoaded = false;
                // Listeners get onLoaded(false) on a failure, so they learn that the load ended.
                dispatchLoaded();
                if (AdService.IsPrestrain) { //预加载 8 秒后重试
                    // loading is cleared before scheduling, so the delayed startLoading is not
                    // swallowed by its own overlap guard.
                    loading = false;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startLoading();
                        }
                    }, 8000);
                } else {    //正常加载模式
                    if (retryCount <= 0) {
                        Logger.info("InterstitialAdService 加载重试");
                        retryCount++;
                        loadOrNotify();
                    } else {
                        Logger.info("InterstitialAdService 重试完成");
                        loading = false;
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.debug("facebookad InterstitialAdService onAdLoaded");
                adLoaded = true;
                loading = false;
                dispatchLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                dispatchClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.info("onLoggingImpression ");
            }
        });
        this.interstitialAd = ad;
        adCreated = true;
    }


    private void dispatchLoaded() {
        for (InterstitialAdCallbacks.Listener listener: listeners) {
            listener.onLoaded(adLoaded);
        }
        // The pending request is consumed here so a later load does not show again unasked. The
        // nested showLoadedAd then also reports onLoaded(false) to listeners.
        if(showWhenLoaded && adLoaded) {
            showWhenLoaded = false;
            showLoadedAd(null);
        }
    }

    private void dispatchDisplayed() {
        for (InterstitialAdCallbacks.Listener listener: listeners){
            listener.onDisplayed();
        }
    }

    private void dispatchDismissed() {
        for (InterstitialAdCallbacks.Listener listener: listeners){
            listener.onDismissed();
        }
    }

    private void dispatchClicked() {
        for (InterstitialAdCallbacks.Listener listener: listeners){
            listener.onClicked();
        }
    }

    @Override
    public void showLoadedAd() {
        showLoadedAd(null);
    }


    /**
     * Shows only when the SDK itself reports a loaded ad, and the optional listener learns whether
     * a show happened. Either way, the service then marks itself not loaded and notifies listeners
     * with onLoaded(false).
     */
    public void showLoadedAd(ToggleListener listener) {
        boolean showed = false;
        if(interstitialAd != null){
            if (interstitialAd.isAdLoaded()) {
                showed = true;
                interstitialAd.show();
            }
        }

        if(listener != null){
            listener.onToggle(showed);
        }
        adLoaded = false;
        dispatchLoaded();
    }

    /**
     * In preload mode this only sets the pending-show flag and relies on the preload cycle to
     * deliver the next ad; otherwise it also starts the load.
     */
    public void showAd(){
        if(adLoaded){
            showLoadedAd(null);
        }else{
            showWhenLoaded = true;
            if(!AdService.IsPrestrain){
                startLoading();
            }
        }
    }

    private void startLoading() {
        // Prevents overlapping loads; loading is cleared once an ad is ready and when retries stop.
        if(!loading) {
            loading = true;
            // Without preloading, a failed load is retried once.
            retryCount = 0;
            loadOrNotify();
        }
    }

    private void loadOrNotify() {
        if (interstitialAd.isAdLoaded()) {     // 上一个广告没有显示
            // An earlier ad that is still unshown is reported as loaded instead of being fetched
            // again, which ends this load and honours a pending show.
            adLoaded = true;
            loading = false;
            dispatchLoaded();
        } else {
            interstitialAd.loadAd();
        }
    }

    /**
     * Returns the service's flag, which can differ from interstitialAd.isAdLoaded(), for example
     * right after showLoadedAd clears it.
     */
    public boolean isAdLoaded() {
        return adLoaded;
    }

    @Override
    public void registerInterstitialAdListener(InterstitialAdCallbacks.Listener listener) {
        // The Vector accepts duplicates, so a listener added twice receives each event twice.
        listeners.add(listener);
    }

    @Override
    public void removeInterstitialAdListener(InterstitialAdCallbacks.Listener listener) {
        listeners.remove(listener);
    }
}
