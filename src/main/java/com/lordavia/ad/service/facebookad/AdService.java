/*
 * Keeps one static, process-wide preload flag that the interstitial and native ad services read
 * directly; both methods only read or write it.
 */
package com.lordavia.ad.service.facebookad;

import com.lordavia.base.ad.PrestrainProvider;

public class AdService implements PrestrainProvider {
    public static boolean IsPrestrain = false;

    @Override
    public boolean isPrestrain() {
        return IsPrestrain;
    }

    public void setPrestrain(boolean prestrain){
        IsPrestrain = prestrain;
    }
}
