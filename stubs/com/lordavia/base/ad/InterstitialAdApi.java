// Stand-in for the maker's ad SDK (not served by any registry): the interstitial service that shows an already loaded ad.
package com.lordavia.base.ad;

import com.lordavia.adcore.service.InterstitialService;

/**
 * An interstitial service that is not bound to an activity and reports to registered listeners.
 */
public interface InterstitialAdApi extends InterstitialService {

    void showLoadedAd();

    void registerInterstitialAdListener(InterstitialAdCallbacks.Listener l);

    void removeInterstitialAdListener(InterstitialAdCallbacks.Listener l);
}
