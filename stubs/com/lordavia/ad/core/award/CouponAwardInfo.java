// Stand-in for the maker's ad SDK (not served by any registry): the coupon award of the lucky roller.
package com.lordavia.ad.core.award;

public class CouponAwardInfo {
    private final String code;

    public CouponAwardInfo(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
