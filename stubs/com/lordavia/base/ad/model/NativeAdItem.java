// Stand-in for the maker's ad SDK (not served by any registry): the native ad request and its loaded view.
package com.lordavia.base.ad.model;

import android.view.View;

import com.lordavia.base.ad.AdCallbacks;

/**
 * One native ad request (type, placement, custom layout) plus its load state. Items are equal
 * when type, placement id and layout id match.
 */
public class NativeAdItem {

    public enum AdType { TYPE_FACEBOOK_ALL, TYPE_FACEBOOK_SMALL, TYPE_ADMOB }

    private final AdType adType;
    private final String placementId;
    private final int customLayoutId;

    private View view;
    private long loadTime;
    private AdCallbacks.AdCallback callback;
    private boolean loading;
    private View shownView;

    /**
     * customLayoutId -1 means no custom layout.
     */
    public NativeAdItem(AdType type, String placementId, int customLayoutId) {
        this.adType = type;
        this.placementId = placementId;
        this.customLayoutId = customLayoutId;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getCustomLayoutId() {
        return customLayoutId;
    }

    public View getView() {
        return view;
    }

    /**
     * A non-null view records the current time as the load time.
     */
    public void setView(View view) {
        this.view = view;
        if (view != null) {
            loadTime = System.currentTimeMillis();
        }
    }

    public long getLoadTime() {
        return loadTime;
    }

    public AdCallbacks.AdCallback getCallback() {
        return callback;
    }

    public void setCallback(AdCallbacks.AdCallback callback) {
        this.callback = callback;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * The item shows a view that no caller placed: it keeps it as its shown view.
     */
    public void showView(View view, long loadTime) {
        shownView = view;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NativeAdItem)) {
            return false;
        }
        NativeAdItem other = (NativeAdItem) o;
        return adType == other.adType
                && customLayoutId == other.customLayoutId
                && (placementId == null ? other.placementId == null : placementId.equals(other.placementId));
    }

    @Override
    public int hashCode() {
        int h = adType == null ? 0 : adType.hashCode();
        h = 31 * h + (placementId == null ? 0 : placementId.hashCode());
        return 31 * h + customLayoutId;
    }

    @Override
    public String toString() {
        return "NativeAdItem{" + adType + ", " + placementId + ", " + customLayoutId + "}";
    }
}
