// Stand-in for the maker's ad SDK (not served by any registry): the splash ad service contract.
package com.lordavia.adcore.service;

import android.view.ViewGroup;

public interface SplashService {

    void loadSplashAd(ViewGroup adContainer, SplashListener listener);

    interface SplashListener {
        void onFailed(String reason);
    }
}
