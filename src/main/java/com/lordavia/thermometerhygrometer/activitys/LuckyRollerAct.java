/*
 * Picks one of four awards at random on each tap of the spin button. It writes the coupon code or
 * the no-ad expiry to the default preferences, then opens the matching dialog through the support
 * fragment manager. The store award and the native-ad award store nothing.
 */
package com.lordavia.thermometerhygrometer.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lordavia.ad.core.award.AppInfo;
import com.lordavia.ad.core.award.CouponAwardInfo;
import com.lordavia.ad.core.award.NativeAdInfo;
import com.lordavia.ad.core.award.NoAdAwardInfo;
import com.lordavia.thermometerhygrometer.constant.PrefKeys;
import com.lordavia.thermometerhygrometer.view.AwardCouponDialog;
import com.lordavia.thermometerhygrometer.view.AwardMoreAppDialog;
import com.lordavia.thermometerhygrometer.view.AwardNativeAdDialog;
import com.lordavia.thermometerhygrometer.view.AwardNoAdDialog;
import com.nover.thermometer.R;

import java.util.Random;

/**
 * The lucky roller: each spin draws one of four awards, stores its effect where the award dialogs and the ads read
 * it, and shows that award's dialog.
 */
public class LuckyRollerAct extends BaseActivity {
    private static final String PRO_PACKAGE = "com.lordavia.thermometerhygrometer.pro";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_roller);
        findViewById(R.id.btn_spin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spin();
            }
        });
    }

    private void spin() {
        // nextInt(4) gives 0 to 3 with equal chance, and 3 falls into the default branch, so each
        // award has a one-in-four chance.
        switch (random.nextInt(4)) {
            case 0:
                // The code is a value from 0 up to 2^36 − 1, written in base 36 and upper-cased.
                // Since 36^7 is more than 2^36, it is at most seven characters long.
                CouponAwardInfo coupon = new CouponAwardInfo(Long.toString(Math.abs(random.nextLong()) % 0x1000000000L, 36).toUpperCase());
                // Each new coupon overwrites the stored code, so only the latest one is kept.
                getSharedPreferences(PrefKeys.defaultPrefName, Context.MODE_PRIVATE).edit()
                        .putString("KEY_COUPON_CODE", coupon.getCode()).apply();
                AwardCouponDialog.showCouponDialog(getSupportFragmentManager(), coupon);
                break;
            case 1:
                // The award points at the store page of PRO_PACKAGE.
                AppInfo app = new AppInfo(R.string.award_app_name, R.string.award_app_desc, R.drawable.tab_temp,
                        "https://play.google.com/store/apps/details?id=" + PRO_PACKAGE);
                AwardMoreAppDialog.showMoreAppDialog(this, getSupportFragmentManager(), app);
                break;
            case 2:
                AwardNativeAdDialog.showNativeAdDialog(getSupportFragmentManager(), new NativeAdInfo());
                break;
            default:
                // The expiry counts from now, not from any earlier expiry, so winning again
                // restarts the day instead of adding one. For example, a spin at time t stores t +
                // 86,400,000.
                NoAdAwardInfo noAd = new NoAdAwardInfo(R.string.award_no_ad_title, ONE_DAY);
                getSharedPreferences(PrefKeys.defaultPrefName, Context.MODE_PRIVATE).edit()
                        .putLong("KEY_NO_AD_EXPIRE", System.currentTimeMillis() + noAd.getPeriod()).apply();
                AwardNoAdDialog.showNoAdDialog(this, getSupportFragmentManager(), noAd);
                break;
        }
    }
}
