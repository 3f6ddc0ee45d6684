// Stand-in for the maker's ad SDK (not served by any registry): an interstitial service bound to an activity.
package com.lordavia.adcore.service;

import android.app.Activity;

import com.lordavia.base.ad.InterstitialAdCallbacks;

public interface ActivityInterstitialService extends InterstitialService {

    void loadInterstitial(Activity a);

    void showInterstitial(Activity a);

    void addInterstitialListener(Activity a, InterstitialAdCallbacks.Listener l);

    void removeInterstitialListener(Activity a);
}
