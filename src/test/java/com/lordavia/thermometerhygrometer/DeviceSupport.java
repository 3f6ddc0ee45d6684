package com.lordavia.thermometerhygrometer;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.lordavia.thermometerhygrometer.activitys.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import weather.WeatherServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part for the start command and the tests: the weather stand-in behind the JVM's proxy setting, the
 * location permission, the providers and a fix, and a clean slate of the app's static state between tests.
 */
public class DeviceSupport {
    private static WeatherServer server;

    /** Starts the weather stand-in once per JVM and points the app's HTTP requests at it. */
    public static synchronized void startWeather() throws Exception {
        if (server == null) {
            server = WeatherServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /** Forgets the singletons and statics that an earlier test's application left behind. */
    public static void resetApp() throws Exception {
        for (String name : new String[]{"ads.AdViewManager", "ads.BannerAds", "ads.InterstitialAds",
                "ads.PrestrainAds", "ads.SplashAds"}) {
            setStatic(Class.forName("com.lordavia.thermometerhygrometer." + name), "instance", null);
        }
        setStatic(com.lordavia.thermometerhygrometer.utils.AppUtils.class, "lastToast", null);
        MainActivity.fetching = false;
        MyApplication.sessionCount = 0;
    }

    public static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Location permission granted, both providers on and a last known fix at (lat, lon). */
    public static void allowLocation(double lat, double lon) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            if (!Double.isNaN(lat)) {
                shadowOf(lm).setLastKnownLocation(provider, fix(provider, lat, lon));
            }
        }
    }

    public static Location fix(String provider, double lat, double lon) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    public static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper, as the device would, until the condition holds or ten seconds pass. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static void savePng(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
