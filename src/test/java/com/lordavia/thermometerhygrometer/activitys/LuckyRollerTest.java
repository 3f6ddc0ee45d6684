/*
 * Drives LuckyRollerAct under Robolectric. Each test resets app state, creates the activity and
 * spins the roller with its random draw pinned, so a known award dialog opens. The spin helper
 * swaps the activity's random field, clicks spin, drains the main looper so the dialog fragment is
 * committed, then finds the fragment by the tag at that index in TAGS. Tests then check each
 * dialog's content and its effects on the PRE_DEFAULT preferences, the clipboard and started
 * intents, and that OK both hides the dialog and removes its fragment.
 */
package com.lordavia.thermometerhygrometer.activitys;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.base.ad.AdSize;
import com.lordavia.base.ad.model.NativeAdItem;
import com.lordavia.thermometerhygrometer.DeviceSupport;
import com.lordavia.thermometerhygrometer.ads.AdViewManager;
import com.lordavia.thermometerhygrometer.ads.BannerAds;
import com.nover.thermometer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LuckyRollerTest {
    /**
     * Indexed by the pinned draw: 0 coupon, 1 more-app, 2 native ad, 3 no-ad. spin looks up its
     * fragment by this order, so the array must match the award order.
     */
    private static final String[] TAGS = {"AwardCouponDlg", "AwardMoreAppDlg", "AwardNativeAdDlg", "AwardNoAdDlg"};
    private LuckyRollerAct act;

    @Before
    public void setUp() throws Exception {
        DeviceSupport.resetApp();
        act = Robolectric.buildActivity(LuckyRollerAct.class).setup().get();
    }

    /** Spins with the draw fixed to award index and returns that award's dialog. */
    private Dialog spin(final int index) {
        // Every nextInt call returns index whatever bound the activity passes, so the draw always
        // lands on that award.
        act.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return index;
            }
        };
        act.findViewById(R.id.btn_spin).performClick();
        // Idling the main looper runs the pending fragment transaction; without it
        // findFragmentByTag would not yet see the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag(TAGS[index])).getDialog();
    }

    private SharedPreferences prefs() {
        return act.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
    }

    /**
     * Checked after the looper has run the dismissal: OK must hide the dialog and also drop its
     * fragment from the manager.
     */
    private void assertClosedByOk(Dialog dialog, int index) {
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(act.getSupportFragmentManager().findFragmentByTag(TAGS[index]));
    }

    @Test
    public void surpriseButtonStartsLuckyRoller() {
        MainActivity main = DeviceSupport.launch().get();
        main.findViewById(R.id.fab_surprise).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LuckyRollerAct.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void spinShowsDrawnAwardReplacingEarlierDialog() {
        // Spinning the same award twice checks that the second dialog replaces the first instead
        // of stacking, leaving exactly one fragment with that tag.
        for (int i = 0; i < TAGS.length; i++) {
            Dialog first = spin(i);
            Dialog second = spin(i);
            assertTrue(second.isShowing());
            assertFalse(first.isShowing());
            int withTag = 0;
            for (Fragment f : act.getSupportFragmentManager().getFragments()) {
                withTag += TAGS[i].equals(f.getTag()) ? 1 : 0;
            }
            assertEquals(TAGS[i], 1, withTag);
        }
        // No award writes the permanent remove-ad flag, not even the no-ad award at index 3, which
        // sets an expiry instead.
        assertFalse(prefs().contains("KEY_IS_BUY_REMOVE_AD"));
    }

    @Test
    public void couponShowsStoredCodeAndCopiesIt() {
        Dialog dialog = spin(0);
        // The coupon code is in preferences by the time the dialog shows, and the dialog displays
        // that same string.
        String code = prefs().getString("KEY_COUPON_CODE", null);
        assertNotNull(code);
        assertEquals(code, ((TextView) dialog.findViewById(R.id.coupon_code)).getText().toString());
        dialog.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(act.getString(R.string.note_copy_to_clipboard), ShadowToast.getTextOfLatestToast());
        assertClosedByOk(dialog, 0);
    }

    @Test
    public void moreAppShowsAppAndOpensStore() {
        Dialog dialog = spin(1);
        assertEquals(act.getString(R.string.award_app_name), ((TextView) dialog.findViewById(R.id.app_name)).getText().toString());
        assertEquals(act.getString(R.string.award_app_desc), ((TextView) dialog.findViewById(R.id.app_desc)).getText().toString());
        ImageView icon = (ImageView) dialog.findViewById(R.id.app_icon);
        // The icon is identified by the resource it was created from, tab_temp.
        assertEquals(R.drawable.tab_temp, shadowOf(icon.getDrawable()).getCreatedFromResId());
        dialog.findViewById(R.id.btn_install).performClick();
        Intent store = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lordavia.thermometerhygrometer.pro",
                store.getDataString());
        assertClosedByOk(dialog, 1);
    }

    @Test
    public void nativeAdPlacesLastAdView() {
        // lastAd is registered with the manager and given a view before the spin, so the native ad
        // dialog's frame must hold exactly that view as its only child.
        View ad = new View(RuntimeEnvironment.getApplication());
        AdViewManager.getInstance().addInitAd(AdViewManager.lastAd);
        AdViewManager.lastAd.setView(ad);
        FrameLayout frame = (FrameLayout) spin(2).findViewById(R.id.frame_ad);
        assertEquals(1, frame.getChildCount());
        assertSame(ad, frame.getChildAt(0));
    }

    @Test
    public void noAdShowsTitleAndStopsAdsForADay() {
        long before = System.currentTimeMillis();
        Dialog dialog = spin(3);
        long after = System.currentTimeMillis();
        assertEquals(act.getString(R.string.note_congratulation, act.getString(R.string.award_no_ad_title)),
                ((TextView) dialog.findViewById(R.id.desc)).getText().toString());
        // The expiry must fall one day (86,400,000 ms) after the spin, bounded by clock readings
        // taken before and after it. The default of -1 means the key is missing and fails the
        // check.
        long expire = prefs().getLong("KEY_NO_AD_EXPIRE", -1);
        long day = 24 * 60 * 60 * 1000L;
        assertTrue(expire >= before + day && expire <= after + day);
        // While that expiry lies ahead, both the banner factory and the native ad manager return
        // null.
        assertNull(BannerAds.getInstance().createBannerAdView(act, AdSize.AdSizeType.BANNER, "unit"));
        NativeAdItem unit = new NativeAdItem(NativeAdItem.AdType.TYPE_FACEBOOK_SMALL, "unit", R.layout.native_ad_layout);
        assertNull(AdViewManager.getInstance().getAdView(unit, null));
        assertFalse(unit.isLoading()); // no request reached the ad service
    }
}
