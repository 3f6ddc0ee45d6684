// Stand-in for the maker's ad SDK (not served by any registry): the "native ad" award of the lucky roller.
package com.lordavia.ad.core.award;

/**
 * Marks a native ad award; it carries no data.
 */
public class NativeAdInfo {
    public NativeAdInfo() {
    }
}
