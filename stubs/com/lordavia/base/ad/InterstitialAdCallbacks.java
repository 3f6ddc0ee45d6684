// Stand-in for the maker's ad SDK (not served by any registry): interstitial ad listener types.
package com.lordavia.base.ad;

public interface InterstitialAdCallbacks {

    interface Listener {
        void onLoaded(boolean loaded);

        void onDisplayed();

        void onDismissed();

        void onClicked();
    }
}
