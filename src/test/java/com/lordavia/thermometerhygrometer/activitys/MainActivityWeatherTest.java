/*
 * Before each test, app state is reset and DeviceSupport.startWeather runs. The test then sets up
 * location permission, fixes, cache files or connectivity and launches MainActivity through
 * DeviceSupport. Fixes come from Robolectric's ShadowLocationManager, either granted through
 * DeviceSupport.allowLocation or pushed later with simulateLocation. The weather result arrives
 * asynchronously, so waitLocation and waitDialog poll through DeviceSupport.waitFor until
 * MainActivity.fetching clears and the expected location text or a new dialog shows. Saved fixes
 * live in the app settings preferences under PrefKeys, and cached weather lives in the "weather"
 * file.
 */
package com.lordavia.thermometerhygrometer.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.lordavia.thermometerhygrometer.DeviceSupport;
import com.lordavia.thermometerhygrometer.PermissionTipDialog;
import com.lordavia.thermometerhygrometer.constant.PrefKeys;
import com.lordavia.thermometerhygrometer.utils.AppUtils;
import com.lordavia.thermometerhygrometer.utils.FileCache;
import com.nover.thermometer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's weather flow: location, cache, weather requests to the stand-in and the dialogs on each failure.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityWeatherTest {
    /**
     * Location line the weather answer for the 52.52, 13.40 fix produces, country code first.
     */
    private static final String BERLIN = "DE, Berlin";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        DeviceSupport.resetApp();
        DeviceSupport.startWeather();
    }

    @Test
    public void firstStartSavesLastFixAndShowsWeather() throws Exception {
        // A granted last fix is saved as float latitude and longitude together with the change
        // flag. The humidity view then reads 71 followed by a fullwidth percent sign.
        DeviceSupport.allowLocation(52.52, 13.40);
        launch();
        waitLocation(BERLIN);
        assertEquals(52.52f, prefs().getFloat(PrefKeys.locationLatKey, 0), 0);
        assertEquals(13.40f, prefs().getFloat(PrefKeys.locationLonKey, 0), 0);
        assertTrue(prefs().getBoolean(PrefKeys.locationChangeKey, false));
        assertEquals("71 \uff05", text(activity.findViewById(R.id.tv_hum)));
    }

    @Test
    public void withoutLastFixOnlyTheFirstProviderFixFetches() throws Exception {
        DeviceSupport.allowLocation(Double.NaN, 0);
        launch();
        // With no last fix, the activity listens on both the network and the GPS provider, one
        // listener each.
        assertEquals(1, lm().getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        assertEquals(1, lm().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        lm().simulateLocation(DeviceSupport.fix(LocationManager.NETWORK_PROVIDER, 52.52, 13.40));
        waitLocation(BERLIN);
        // The later GPS fix still saves its latitude but starts no second fetch: fetching stays
        // false and the line shows the success toast text.
        lm().simulateLocation(DeviceSupport.fix(LocationManager.GPS_PROVIDER, 35.68, 139.69));
        idle();
        assertEquals(35.68f, prefs().getFloat(PrefKeys.locationLatKey, 0), 0);
        assertFalse(MainActivity.fetching);
        assertEquals(activity.getString(R.string.toast_get_location_success), location());
    }

    @Test
    public void savedLocationShowsFreshCacheWithoutRequestAndFetchesOldCache() throws Exception {
        saveLocation(52.52f);
        // A fresh cache written before launch is shown at once with no request, and the activity
        // toasts the try-again-without-data text.
        FileCache.writeCache(app(), weather("Tokyo", "JP"), "weather");
        launch();
        assertFalse(MainActivity.fetching);
        assertEquals("JP, Tokyo", location());
        assertEquals(app().getString(R.string.toast_try_again_without_data), ShadowToast.getTextOfLatestToast());

        // SwipeRefreshLayout keeps its listener in the private mListener field and offers no
        // getter, so reflection reads it to trigger refreshes directly.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh =
                (SwipeRefreshLayout.OnRefreshListener) f.get(activity.findViewById(R.id.srfl_refresh));
        // Rewriting the cache with fresh data makes a refresh show it, still without fetching.
        FileCache.writeCache(app(), weather("Sydney", "AU"), "weather");
        refresh.onRefresh();
        assertFalse(MainActivity.fetching);
        assertEquals("AU, Sydney", location());

        // Writing the file by hand puts a timestamp line one second in the past before the JSON
        // body. That is old enough for the next refresh to fetch, and the fetched Berlin weather
        // then replaces the cache.
        FileWriter old = new FileWriter(new File(app().getCacheDir(), "weather"));
        old.write((System.currentTimeMillis() - 1000) + "\n" + weather("Sydney", "AU"));
        old.close();
        refresh.onRefresh();
        waitLocation(BERLIN);
        assertTrue(FileCache.readCache(app(), "weather").contains("Berlin"));
    }

    @Test
    public void failedRequestShowsRetryThatFetchesSavedLocationAgain() throws Exception {
        // A saved latitude of 95, outside -90 to 90, makes the first request end in the net-error
        // dialog.
        saveLocation(95f);
        launch();
        Dialog error = waitDialog(null);
        assertEquals(app().getString(R.string.toast_net_try_again), title(error));
        prefs().edit().putFloat(PrefKeys.locationLatKey, 52.52f).apply();
        // Binding port 0 and closing the socket yields a port nothing listens on. Pointing
        // http.proxyPort at it makes the retry, now with a valid latitude, fail again.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        Dialog unreachable;
        try {
            error.findViewById(R.id.butOK).performClick();
            unreachable = waitDialog(error);
        } finally {
            DeviceSupport.startWeather();
        }
        assertEquals(app().getString(R.string.toast_net_try_again), title(unreachable));
        unreachable.findViewById(R.id.butOK).performClick();
        waitLocation(BERLIN);
    }

    @Test
    public void noNetworkDialogOpensSettingsAndFinishes() throws Exception {
        // A disconnected mobile network makes launch show the net-error dialog. Its OK opens
        // system settings and finishes the activity.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        DeviceSupport.allowLocation(52.52, 13.40);
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.dialog_title_net_error), title(dialog));
        dialog.findViewById(R.id.butOK).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gpsOffDialogOpensLocationSettingsAndLocatesOnReturn() throws Exception {
        DeviceSupport.allowLocation(52.52, 13.40);
        // With GPS off, launch shows the open-GPS dialog, whose OK starts location settings for a
        // result with request code 0. Any result, even RESULT_CANCELED, makes the activity locate
        // again once GPS is back on.
        lm().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.dialog_tip_open_gps), title(dialog));
        dialog.findViewById(R.id.butOK).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(0, settings.requestCode);
        lm().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        waitLocation(BERLIN);
    }

    @Test
    public void afterPauseAndResumeNewReadingReachesThePages() throws Exception {
        DeviceSupport.allowLocation(52.52, 13.40);
        launch();
        waitLocation(BERLIN);
        // The pause and resume before the bar click check that the new Singapore reading still
        // reaches the pager's views. The temperature there is in Fahrenheit, converted from 300.8
        // kelvin.
        controller.pause().resume();
        DeviceSupport.allowLocation(1.35, 103.82);
        activity.findViewById(R.id.fl_location).performClick();
        waitLocation("SG, Singapore");
        View pages = activity.findViewById(R.id.view_pager);
        assertEquals(AppUtils.kelvinToFahrenheit(300.8) + " \u2109", text(pages.findViewById(R.id.temp)));
        assertEquals("95 \uff05", text(pages.findViewById(R.id.tv_hum)));
        assertEquals("1008 hPa", text(pages.findViewById(R.id.tv_airp)));
    }

    @Test
    public void deniedPermissionShowsTipThatCancelsOrLocatesOnceGranted() throws Exception {
        launch();
        // Without granted permission, launch requests location access with request code 1024.
        assertEquals(1024, shadowOf(activity).getLastRequestedPermission().requestCode);
        Dialog tip = deny();
        assertTrue(text(tip.findViewById(R.id.tv_permission_desc))
                .contains(app().getString(R.string.desc_access_fine_location)));
        // Cancel on the tip finishes the activity, so the OK path needs a second launch.
        tip.findViewById(R.id.btn_permission_cancel).performClick();
        assertTrue(activity.isFinishing());

        launch();
        tip = deny();
        tip.findViewById(R.id.btn_permission_ok).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(0, settings.requestCode);
        // Granting location and then resuming is what closes the tip and starts locating after the
        // return from settings.
        DeviceSupport.allowLocation(52.52, 13.40);
        controller.pause().resume();
        assertFalse(tip.isShowing());
        waitLocation(BERLIN);
    }

    @Test
    public void callbackWithoutFixShowsFailureOnlyWhenNoLocationSaved() throws Exception {
        // A callback with a null fix shows the location-failure dialog only while nothing is
        // saved. After Berlin is saved, a null GPS fix leaves the same latest dialog and keeps the
        // Berlin line.
        DeviceSupport.allowLocation(Double.NaN, 0);
        launch();
        lm().getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).get(0).onLocationChanged((Location) null);
        idle();
        Dialog fail = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.dialog_location_fail), title(fail));
        assertEquals(app().getString(R.string.tips_location_fault), location());
        fail.findViewById(R.id.butOK).performClick();

        activity.findViewById(R.id.fl_location).performClick();
        lm().simulateLocation(DeviceSupport.fix(LocationManager.NETWORK_PROVIDER, 52.52, 13.40));
        waitLocation(BERLIN);
        lm().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).get(0).onLocationChanged((Location) null);
        idle();
        assertSame(fail, ShadowDialog.getLatestDialog());
        assertEquals(BERLIN, location());
    }

    @Test
    public void noFixWithinTimeoutShowsFailureAndLetsTheBarLocateAgain() throws Exception {
        DeviceSupport.allowLocation(Double.NaN, 0);
        launch();
        // Idling thirty seconds without a fix after a pause and resume times out into the failure
        // dialog and removes the GPS listener. The bar click then locates anew.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(app().getString(R.string.dialog_location_fail), title(ShadowDialog.getLatestDialog()));
        assertTrue(lm().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        DeviceSupport.allowLocation(52.52, 13.40);
        activity.findViewById(R.id.fl_location).performClick();
        waitLocation(BERLIN);
    }

    @Test
    public void interruptedPermissionRequestShowsTipInsteadOfLocating() throws Exception {
        launch();
        // Empty permission and result arrays, as from an interrupted request, are handled like a
        // denial: the tip shows and no network listener registers.
        activity.onRequestPermissionsResult(1024, new String[0], new int[0]);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionTipDialog);
        assertTrue(lm().getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void locationBarAsksForNewFixUnlessLocating() throws Exception {
        DeviceSupport.allowLocation(Double.NaN, 0);
        launch();
        // A bar click while the first request is still pending asks for no new fix, so nothing is
        // saved until the network fix arrives. Once Berlin shows, a second click uses the newly
        // granted Tokyo fix.
        DeviceSupport.allowLocation(35.68, 139.69);
        activity.findViewById(R.id.fl_location).performClick();
        idle();
        assertFalse(prefs().contains(PrefKeys.locationLatKey));
        lm().simulateLocation(DeviceSupport.fix(LocationManager.NETWORK_PROVIDER, 52.52, 13.40));
        waitLocation(BERLIN);
        activity.findViewById(R.id.fl_location).performClick();
        waitLocation("JP, Tokyo");
        assertEquals(35.68f, prefs().getFloat(PrefKeys.locationLatKey, 0), 0);
    }

    private void launch() {
        controller = DeviceSupport.launch();
        activity = controller.get();
    }

    /** Answers the pending permission request with both location permissions denied; returns the tip dialog. */
    private Dialog deny() {
        // The last request must name fine then coarse location, in that order, and both are
        // answered as denied.
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        assertEquals(Arrays.asList(perms),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        activity.onRequestPermissionsResult(1024, perms,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof PermissionTipDialog && tip.isShowing());
        return tip;
    }

    /**
     * Stores a latitude with a fixed longitude of 13.40 and sets the change flag. apply updates
     * the in-memory preferences at once, so the activity sees them on launch.
     */
    private static void saveLocation(float lat) {
        prefs().edit().putFloat(PrefKeys.locationLatKey, lat).putFloat(PrefKeys.locationLonKey, 13.40f)
                .putBoolean(PrefKeys.locationChangeKey, true).apply();
    }

    /**
     * Minimal weather JSON with name, main readings and sys.country. The activity shows country,
     * comma, name; for example, weather("Tokyo", "JP") shows as "JP, Tokyo".
     */
    private static String weather(String name, String country) {
        return "{\"name\":\"" + name + "\",\"main\":{\"temp\":290.0,\"humidity\":50,\"pressure\":1010.0},"
                + "\"sys\":{\"country\":\"" + country + "\"}}";
    }

    /**
     * Polls until no fetch is running and the line matches, then asserts the text so a mismatch
     * reports both values.
     */
    private void waitLocation(final String expected) throws Exception {
        DeviceSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !MainActivity.fetching && expected.equals(location());
            }
        });
        assertEquals(expected, location());
    }

    /**
     * Accepts only a showing dialog other than previous, so a retry counts only once a new dialog
     * replaces the old one. Pass null to accept any dialog.
     */
    private static Dialog waitDialog(final Dialog previous) throws Exception {
        DeviceSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d != previous && d.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private String location() {
        return text(activity.findViewById(R.id.tv_location));
    }

    private static String title(Dialog dialog) {
        return text(dialog.findViewById(R.id.tvTitle));
    }

    /**
     * String.valueOf turns a null text into "null" instead of throwing.
     */
    private static String text(View view) {
        return String.valueOf(((TextView) view).getText());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences(PrefKeys.appSettingPrefName, Context.MODE_PRIVATE);
    }

    private static ShadowLocationManager lm() {
        return shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
