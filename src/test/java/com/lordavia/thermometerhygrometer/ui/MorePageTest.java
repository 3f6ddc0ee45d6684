/*
 * Drives the More page of MainActivity and the dialogs it opens, checking views and the intents,
 * toasts, preferences and broadcasts they produce. setUp calls DeviceSupport.resetApp, and each
 * test then launches the activity through DeviceSupport. openMore turns the pager to index 3 and
 * keeps that fragment so tests can call its onClick. Work posted to the main looper, such as
 * fragment transactions and dialog dismissals, runs only when idle is called, so each click that
 * opens or closes a dialog is followed by idle. started pops started intents one at a time, so its
 * calls must match the clicks in order.
 */
package com.lordavia.thermometerhygrometer.ui;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Switch;

import com.lordavia.common.consent.CuebiqConsent;
import com.lordavia.thermometerhygrometer.DeviceSupport;
import com.lordavia.thermometerhygrometer.activitys.MainActivity;
import com.lordavia.thermometerhygrometer.adapter.PageAdapter;
import com.lordavia.thermometerhygrometer.utils.BroadcastActions;
import com.nover.thermometer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The More page's rows, the share dialog, the exit sheet on Back and the app's local broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class MorePageTest {
    /**
     * The prefix of every store address the page opens; tests append a path to it.
     */
    private static final String STORE = "https://play.google.com/store/";
    private MainActivity activity;
    private MoreFragment more;

    @Before
    public void setUp() throws Exception {
        DeviceSupport.resetApp();
    }

    /** Launches MainActivity, turns the pager to the More page and returns that page's view. */
    private View openMore() {
        activity = DeviceSupport.launch().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // Index 3 is the More page; false skips the scroll animation.
        pager.setCurrentItem(3, false);
        // Lets the pager's fragment transaction run so the page has a view before getItem is read.
        idle();
        // Relies on getItem returning the instance the pager shows; a fresh copy would have no
        // view.
        more = (MoreFragment) ((PageAdapter) pager.getAdapter()).getItem(3);
        return more.getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String started() {
        // Pops the oldest started intent not yet read, so each call consumes one intent and must
        // match one click.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private void assertShown(View page, int id, int visibility) {
        assertEquals(visibility, page.findViewById(id).getVisibility());
    }

    @Test
    public void rowsForGoogleFree() {
        View page = openMore();
        for (int id : new int[]{R.id.ll_comment, R.id.ll_moreapp, R.id.ll_share}) assertShown(page, id, View.VISIBLE);
        // The consent row is only expected to be visible because consent is available here; this
        // assertion pins that precondition.
        assertTrue(CuebiqConsent.isAvailable(activity));
        assertShown(page, R.id.ll_openCuebiq, View.VISIBLE);
        // The pro, tips and ad rows and their divider lines are all hidden in this build.
        for (int id : new int[]{R.id.ll_getpro, R.id.line_getpro, R.id.ll_protips, R.id.line_protips,
                R.id.ll_ads_xiaomi, R.id.line_ad}) assertShown(page, id, View.GONE);
    }

    @Test
    public void storeRowsOpenTheStore() {
        View page = openMore();
        page.findViewById(R.id.ll_comment).performClick();
        assertEquals(STORE + "apps/details?id=" + activity.getPackageName(), started());
        page.findViewById(R.id.ll_moreapp).performClick();
        assertEquals(STORE + "search?q=pub:Lordavia", started());
        // The pro and tips rows are hidden, so the fragment's onClick is called with their views
        // directly; which address opens depends on the view passed.
        more.onClick(page.findViewById(R.id.ll_getpro));
        assertEquals(STORE + "apps/details?id=com.lordavia.thermometerhygrometer.pro", started());
        more.onClick(page.findViewById(R.id.ll_protips));
        // The tips row opens the store's redeem page rather than a details page.
        assertEquals("https://play.google.com/redeem", started());
    }

    @Test
    public void consentSwitchShowsAndStoresTheChoice() {
        Application app = RuntimeEnvironment.getApplication();
        // The choice is stored before the page opens, so the switch's initial checked state comes
        // from the stored value.
        CuebiqConsent.enable(app);
        Switch consent = (Switch) openMore().findViewById(R.id.openCuebiq);
        assertTrue(consent.isChecked());
        // Each tap flips both the switch and the stored consent.
        consent.performClick();
        assertFalse(CuebiqConsent.isEnabled(app));
        consent.performClick();
        assertTrue(CuebiqConsent.isEnabled(app));
    }

    @Test
    public void shareDialogSendsToInstalledAppOrChooser() {
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.ShareActivity";
        // Registers one app that answers a plain-text ACTION_SEND, so only the first share target
        // finds an installed app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
        View page = openMore();
        // The expected shared text: a newline, the share message with the app name filled in,
        // another newline, then the store details address of this package.
        String text = "\n" + activity.getString(R.string.share_content, activity.getString(R.string.app_name))
                + "\n" + STORE + "apps/details?id=" + activity.getPackageName();
        // One round per grid item, each reopening the dialog, since a click dismisses it.
        for (int i = 0; i < 4; i++) {
            // Cleared each round so that any toast seen below comes from this round's click.
            ShadowToast.reset();
            page.findViewById(R.id.ll_share).performClick();
            idle();
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("ShareDialogFragment");
            GridView grid = (GridView) dialog.getView().findViewById(R.id.grid_view);
            List<Object> icons = new ArrayList<>();
            for (int j = 0; j < grid.getCount(); j++) icons.add(grid.getAdapter().getItem(j));
            // The grid lists the same four icons in this order on every round.
            assertEquals(Arrays.<Object>asList(R.drawable.icon_facebook, R.drawable.icon_google,
                    R.drawable.icon_twitter, R.drawable.icon_other), icons);
            // getView builds the item's view, which performItemClick takes together with the
            // position.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
            idle();
            assertFalse(dialog.isAdded());
            Intent sent = shadowOf(activity).getNextStartedActivity();
            // Item 0's app is installed, so its send intent goes straight to that package and no
            // toast appears.
            if (i == 0) {
                assertEquals("com.facebook.katana", sent.getComponent().getPackageName());
                assertNull(ShadowToast.getTextOfLatestToast());
            } else {
                // The other items wrap the send intent in a chooser. Items 1 and 2, whose apps
                // aren't installed, also show the not-supported toast, while item 3, the generic
                // choice, shows none.
                assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
                sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(i == 3 ? null : activity.getString(R.string.not_support_share_mode),
                        ShadowToast.getTextOfLatestToast());
            }
            // Whatever the route, the inner intent is a plain ACTION_SEND carrying the same text.
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    /** Presses Back and returns the exit sheet's view. */
    private View pressBack(MainActivity main) {
        // onKeyDown must consume Back instead of letting the activity close.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        // The exit sheet lives in the framework fragment manager, not in the support one that
        // holds the share dialog.
        return main.getFragmentManager().findFragmentByTag("BottomExitDialogFragment").getView();
    }

    private boolean sheetOpen(MainActivity main) {
        return main.getFragmentManager().findFragmentByTag("BottomExitDialogFragment") != null;
    }

    @Test
    public void backShowsExitSheet() {
        MainActivity leaving = DeviceSupport.launch().get();
        View sheet = pressBack(leaving);
        // Before any rating, the sheet shows the rate prompt and the rate button.
        assertShown(sheet, R.id.rate_prompt_layout, View.VISIBLE);
        assertShown(sheet, R.id.btn_sure, View.VISIBLE);
        // Cancel on this first sheet closes it and finishes the activity.
        sheet.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertFalse(sheetOpen(leaving));
        assertTrue(leaving.isFinishing());

        activity = DeviceSupport.launch().get();
        // On a new activity, tapping rate opens the store details page and records
        // KEY_IS_COMMENTED in PRE_DEFAULT. The sheet closes, but the activity stays.
        pressBack(activity).findViewById(R.id.btn_sure).performClick();
        idle();
        assertEquals(STORE + "apps/details?id=" + activity.getPackageName(), started());
        assertTrue(activity.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE)
                .getBoolean("KEY_IS_COMMENTED", false));
        assertFalse(sheetOpen(activity));
        assertFalse(activity.isFinishing());

        // With the flag stored, the next sheet hides the prompt and rate button, and its cancel
        // button reads as an exit button that finishes the activity.
        sheet = pressBack(activity);
        assertShown(sheet, R.id.btn_sure, View.GONE);
        assertShown(sheet, R.id.rate_prompt_layout, View.GONE);
        Button exit = (Button) sheet.findViewById(R.id.btn_cancel);
        assertEquals(activity.getString(R.string.sure_exit_app), exit.getText().toString());
        exit.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void commentedBroadcastIsLocal() {
        final List<String> received = new ArrayList<>();
        // Registered only with the local broadcast manager, so any receipt shows that
        // sendCommentedBroadcast goes through it.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter(BroadcastActions.commentedAction));
        BroadcastActions.sendCommentedBroadcast();
        // Local broadcasts are delivered through a main-thread handler, so the looper must run
        // before the list is checked; exactly one delivery is expected.
        idle();
        assertEquals(Arrays.asList(BroadcastActions.commentedAction), received);
    }
}
