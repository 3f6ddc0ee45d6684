// Stand-in for the maker's ad SDK (not served by any registry): the "no ads for a while" award of the lucky roller.
package com.lordavia.ad.core.award;

import android.content.Context;

/**
 * An ad-free period: a title string resource and the period length in milliseconds.
 */
public class NoAdAwardInfo {
    private final int titleRes;
    private final long periodMillis;

    public NoAdAwardInfo(int titleRes, long periodMillis) {
        this.titleRes = titleRes;
        this.periodMillis = periodMillis;
    }

    public String getTitle(Context context) {
        return context.getString(titleRes);
    }

    public long getPeriod() {
        return periodMillis;
    }
}
