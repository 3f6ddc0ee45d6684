/*
 * Loads Facebook native ads per NativeAdItem and builds each into a custom layout wrapped in a
 * NativeAdContainer. Items are tracked in adList by equality, and each item carries its own
 * loading flag, cached view and one-shot callback. getAdView either returns or shows a cached
 * view, or it records the callback and starts loadAd. loadAd's SDK listener then builds the view
 * with inflateCustomView and hands it to the callback, shows it through item.showView, or keeps it
 * cached. With AdService.IsPrestrain set, items load when registered, reload after each delivery,
 * and retry 8 seconds after each failure.
 */
package com.lordavia.ad.service.facebookad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.lordavia.base.ad.AdCallbacks;
import com.lordavia.base.ad.Logger;
import com.lordavia.base.ad.NativeAdContainer;
import com.lordavia.base.ad.model.NativeAdItem;

import java.util.ArrayList;
import java.util.List;

public class NativeAdService implements AdCallbacks {
    private Context context;
    /**
     * Set to the current time on every inflateCustomView call, including calls that return null.
     */
    private long lastLoadTime = 0;
    /**
     * Replaced on every load; inflateCustomView binds the ad of the load that finished, not this field.
     */
    private NativeAd nativeAd;
    private Handler handler;
    /**
     * Lookups go through contains and indexOf, so an equal but distinct NativeAdItem passed to
     * getAdView resolves to the stored instance.
     */
    private List<NativeAdItem> adList = new ArrayList<>();

    public NativeAdService(Boolean enabled, Context context) {
        handler = new Handler(Looper.getMainLooper());
        this.context = context;

    }

    @Override
    public void addInitAd(NativeAdItem adParameter) {
        // Items equal to a registered one are ignored, so registering the same item twice
        // registers it, and preloads it, only once.
        if (!adList.contains(adParameter)) {
            adList.add(adParameter);
            if(AdService.IsPrestrain) {
                loadAd(adParameter);
            }
        }
    }

    @Override
    public View getAdView(final NativeAdItem adParameter, AdCallbacks.AdCallback callback) {
        // Only the two Facebook ad types are accepted; any other type throws before the registry
        // is touched.
        if (adParameter.getAdType() != NativeAdItem.AdType.TYPE_FACEBOOK_ALL
                && adParameter.getAdType() != NativeAdItem.AdType.TYPE_FACEBOOK_SMALL) {
            throw new RuntimeException("Admob NativeAdService not support adType:" + adParameter.getAdType());
        }
        if(adList.contains(adParameter)) {
            // State is read from the stored item rather than from adParameter, because only the
            // stored instance receives load results.
            NativeAdItem item = adList.get(adList.indexOf(adParameter));
            long loadTime = item.getLoadTime();
            View adView = item.getView();
            // In preload mode each request also starts the next load. loadAd returns at once if a
            // load is already running for this item.
            if(AdService.IsPrestrain){
                loadAd(item);
            }
            if (adView != null) {
                // With a callback, the cached view is returned directly and the callback is not
                // invoked; without one, the view is shown through adParameter.
                if (callback != null) {
                    return adView;
                }else{
                    adParameter.showView(adView, loadTime);
                }
            }else{
                // Stored on the item so onAdLoaded can deliver the view later. In preload mode the
                // load was already started above.
                item.setCallback(callback);
                if(!AdService.IsPrestrain){
                    loadAd(item);
                }
            }
        }else {
            // Unknown items are registered and loaded immediately, whatever the preload mode.
            adParameter.setCallback(callback);
            adList.add(adParameter);
            loadAd(adParameter);
        }
        // A null return means the view will arrive through the callback, or it was already shown
        // via showView.
        return null;
    }

    public void removeLordaviaNativeADListener(final NativeAdItem adParameter) {
        adParameter.setCallback(null);
    }

    /**
     * 加载广告
     */
    private void loadAd(final NativeAdItem item) {
        // At most one load per item at a time. A request made meanwhile only swaps the stored
        // callback in getAdView.
        if (item.isLoading()) {
            return;
        }
        item.setLoading(true);
        // A new NativeAd is created per load. The listener captures loadingAd, so it binds its own
        // ad even after another item's load overwrites the nativeAd field.
        final NativeAd loadingAd = new NativeAd(context, item.getPlacementId());
        nativeAd = loadingAd;
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                Logger.warn("onError error:" + adError.getErrorCode() + " " + adError.getErrorMessage());
                if (item.getCallback() != null) {
                    item.getCallback().onAdFailed();
                }
                // A failure consumes the callback and drops any cached view, so the next getAdView
                // starts over.
                item.setCallback(null);
                item.setLoading(false);
                item.setView(null);

                if (AdService.IsPrestrain) { //预加载 8 秒后重试
                    // Only preload mode retries, every 8 seconds, until a load succeeds.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadAd(item);
                        }
                    }, 8000);
                }
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                Logger.info("onAdLoaded  adParameter:" + item);

                View adView = inflateCustomView(item, loadingAd);//加载自定义的layout
                // A null view, from a missing custom layout or missing required views, is handled
                // exactly like an SDK error.
                if (adView == null) {
                    if (item.getCallback() != null) {
                        item.getCallback().onAdFailed();
                    }
                    item.setCallback(null);
                    item.setLoading(false);
                    item.setView(null);
                    if (AdService.IsPrestrain) { //预加载8 秒后重试
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadAd(item);
                            }
                        }, 8000);
                    }
                } else {
                    item.setView(adView);
                    long loadTime = item.getLoadTime();
                    if (item.getCallback() != null) {
                        // A false result makes the item display the view itself via showView.
                        if (!item.getCallback().onAdView(item.getView())) { //结果就是没有处理广告视图
                            item.showView(adView, loadTime);
                        }
                        item.setCallback(null);
                        item.setLoading(false);
                        // Reloading right after delivery keeps a fresh view cached for the next
                        // request. The delivered view is replaced on the item when that load
                        // finishes.
                        if (AdService.IsPrestrain) {
                            loadAd(item);
                        }
                    } else {
                        // With no waiting callback, the view stays cached on the item for the next
                        // getAdView.
                        item.setLoading(false);
                    }
                }
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                Logger.warn("onAdClicked ");
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                Logger.info("onLoggingImpression ");
            }

            @Override
            public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                Logger.info("onMediaDownloaded ");
            }
        });
        nativeAd.loadAd();
    }

    /**
     * 填充自定义的Facebook广告 layout
     */
    private View inflateCustomView(NativeAdItem lordaviaNativeAdItem, NativeAd nativeAd) {
        LayoutInflater inflater = LayoutInflater.from(context);
        lastLoadTime = System.currentTimeMillis();
        // -1 marks an item without a custom layout, so no view can be built.
        if(lordaviaNativeAdItem.getCustomLayoutId() == -1){
            Logger.error("CustomAdView not set！");
            return null;
        }

        View adView = inflater.inflate(lordaviaNativeAdItem.getCustomLayoutId(), null, false);
        AdIconView adIcon = adView.findViewById(R.id.ad_icon);
        TextView adTitle = adView.findViewById(R.id.ad_title);
        TextView adBody = adView.findViewById(R.id.ad_body);
        MediaView adPic = adView.findViewById(R.id.ad_media);
        TextView socialContext = adView.findViewById(R.id.ad_social_context);
        Button adCallToAction = adView.findViewById(R.id.ad_action_btn);
        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        // The title, call-to-action button and AdChoices container are required; the icon, media,
        // body and social context views may be absent.
        if (adTitle == null || adCallToAction == null || adChoicesContainer == null) {
            Logger.error("CustomAdView 必须包含控件 facebook_ad_title，facebook_ad_action_btn，facebook_ad_choices_container,facebook_ad_icon");
            return null;
        }
        // Add the AdChoices icon
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        // Clears any children the layout placed there, so the container holds only the AdChoices
        // icon.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView);
        // Set the Text.
        adTitle.setText(nativeAd.getAdvertiserName());
        adCallToAction.setText(nativeAd.getAdCallToAction());
        if (socialContext != null) {
            socialContext.setText(nativeAd.getAdSocialContext());
        }
        if (adBody != null) {
            adBody.setText(nativeAd.getAdBodyText());
        }
        // Only the call-to-action button is registered as clickable.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adCallToAction);
        // Registering a touch
        nativeAd.registerViewForInteraction(adView, adPic, adIcon, clickableViews);
        // The inflated view is wrapped, and callers receive the wrapper rather than the raw
        // layout.
        NativeAdContainer nativeAdContainer = new NativeAdContainer(context);
        nativeAdContainer.addView(adView);
        // MediaView
        if (adPic != null) {
            // Forwards media play, pause and completion to the wrapper; the other media events are
            // ignored.
            adPic.setListener(new MediaViewListener() {
                @Override
                public void onPlay(MediaView mediaView) {
                    nativeAdContainer.play();
                }

                @Override
                public void onVolumeChange(MediaView mediaView, float v) {

                }

                @Override
                public void onPause(MediaView mediaView) {
                    nativeAdContainer.pause();
                }

                @Override
                public void onComplete(MediaView mediaView) {
                    nativeAdContainer.complete();
                }

                @Override
                public void onEnterFullscreen(MediaView mediaView) {

                }

                @Override
                public void onExitFullscreen(MediaView mediaView) {

                }

                @Override
                public void onFullscreenBackground(MediaView mediaView) {

                }

                @Override
                public void onFullscreenForeground(MediaView mediaView) {

                }
            });
        }

        return nativeAdContainer;
    }

}
