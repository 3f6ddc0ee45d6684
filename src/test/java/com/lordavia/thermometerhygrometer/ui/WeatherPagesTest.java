/*
 * Checks the weather pages of MainActivity once a launch has loaded a reading. It covers the
 * temperature text and its unit toggle, the temperature bar, the humidity wave, the pressure
 * gauge's delayed turn, and how the tab host and pager follow each other. setUp calls
 * DeviceSupport.resetApp and DeviceSupport.startWeather. launchLoaded then grants a location and
 * waits until fetching has ended and the loaded reading's name is Berlin. Tests read views through
 * the pager and change fields of the shared Temp reading to drive the views.
 */
package com.lordavia.thermometerhygrometer.ui;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lordavia.thermometerhygrometer.DeviceSupport;
import com.lordavia.thermometerhygrometer.MyApplication;
import com.lordavia.thermometerhygrometer.activitys.MainActivity;
import com.lordavia.thermometerhygrometer.adapter.PageAdapter;
import com.lordavia.thermometerhygrometer.bean.Temp;
import com.lordavia.thermometerhygrometer.utils.AppUtils;
import com.lordavia.thermometerhygrometer.view.DashboardView;
import com.lordavia.thermometerhygrometer.view.VerticalProgressView;
import com.lordavia.thermometerhygrometer.view.WaveProgressView;
import com.nover.thermometer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherPagesTest {
    @Before
    public void setUp() throws Exception {
        DeviceSupport.resetApp();
        DeviceSupport.startWeather();
    }

    /** Launches MainActivity, waits for Berlin's weather and returns the pager (the tab host holds copies of pages). */
    private static ViewPager launchLoaded() throws Exception {
        // Coordinates of Berlin, which the loaded reading's name must then match.
        DeviceSupport.allowLocation(52.52, 13.40);
        ViewPager pager = (ViewPager) DeviceSupport.launch().get().findViewById(R.id.view_pager);
        assertTrue(DeviceSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the fetch to end as well as for the name, so no fetch is still
                // changing the reading when the assertions run.
                return !MainActivity.fetching && "Berlin".equals(MyApplication.getTemp().getName());
            }
        }));
        return pager;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the bar to reach level; a new rise starts only once the last worker has ended. */
    private static boolean barReaches(final VerticalProgressView bar, final PageAdapter pages, final int level)
            throws Exception {
        return DeviceSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll asks the adapter to refresh, which starts a rise toward the current
                // reading; a call made while the last worker still runs starts nothing new.
                pages.refreshFragments();
                return bar.getCurrent() == level;
            }
        });
    }

    @Test
    public void temperatureShowsUnitTapToggledAndKeptAndBarRisesToBoundedTarget() throws Exception {
        ViewPager pager = launchLoaded();
        Temp.MainBean main = MyApplication.getTemp().getMain();
        TextView temp = (TextView) pager.findViewById(R.id.temp);
        // Fahrenheit is shown first; each tap switches the unit and rewrites the text from the
        // same Kelvin value.
        assertEquals(AppUtils.kelvinToFahrenheit(main.getTemp()) + " ℉", temp.getText().toString());
        temp.performClick();
        assertEquals(AppUtils.kelvinToCelsius(main.getTemp()) + " ℃", temp.getText().toString());
        temp.performClick();
        assertEquals(AppUtils.kelvinToFahrenheit(main.getTemp()) + " ℉", temp.getText().toString());

        VerticalProgressView bar = (VerticalProgressView) pager.findViewById(R.id.verticalPb);
        PageAdapter pages = (PageAdapter) pager.getAdapter();
        assertTrue(barReaches(bar, pages, 55)); // 50 + (285.4 - 273.5) / 2
        // By the formula above, 400 K would give 50 + 126.5 / 2 = 113.25, so 80 is the bar's upper
        // bound.
        main.setTemp(400);
        assertTrue(barReaches(bar, pages, 80));
        // Gives the worker time to overshoot, if it could.
        Thread.sleep(300);
        assertTrue(bar.getCurrent() <= 80); // does not rise past the bound
        // A cold reading of 200 K lowers the bar to 43.
        main.setTemp(200);
        assertTrue(barReaches(bar, pages, 43));

        // Switches to Celsius before a second launch; the new activity's text ends in ℃, so the
        // unit choice outlives the activity.
        temp.performClick();
        ViewPager again = (ViewPager) DeviceSupport.launch().get().findViewById(R.id.view_pager);
        assertTrue(text(again, R.id.temp).endsWith(" ℃"));
        // The relaunch starts another fetch; waiting for it keeps that fetch from running past the
        // test.
        DeviceSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !MainActivity.fetching;
            }
        });
    }

    @Test
    public void humidityShowsPercentAndWaveLevel() throws Exception {
        ViewPager pager = launchLoaded();
        int humidity = MyApplication.getTemp().getMain().getHumidity();
        assertEquals(humidity + " ％", text(pager, R.id.tv_hum));
        // The wave level is 40 + humidity × 0.54, truncated; for example, 50 % gives 67.
        assertEquals((int) (40 + humidity * 0.54), ((WaveProgressView) pager.findViewById(R.id.wPview)).getCurrent());
    }

    @Test
    public void airPressureShowsTruncatedTextAndGaugeTurnsAfterDelay() throws Exception {
        // Taken before the launch, so the gauge delay is measured from the launch and not from the
        // end of loading.
        long launched = SystemClock.uptimeMillis();
        ViewPager pager = launchLoaded();
        // With frames paused, animation steps advance only as the looper clock is moved.
        ShadowChoreographer.setPaused(true); // frames now follow the clock, so the turn can be watched
        double pressure = MyApplication.getTemp().getMain().getPressure();
        // The text truncates the reading, so 1013.7 would show as 1013 hPa.
        assertEquals((int) pressure + " hPa", text(pager, R.id.tv_airp));
        DashboardView gauge = (DashboardView) pager.findViewById(R.id.dv_pressure);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Moves the clock to 790 ms after the launch; the gauge still sits at 900 at that point.
        looper.idleFor(Duration.ofMillis(launched + 790 - SystemClock.uptimeMillis()));
        assertEquals(900, gauge.getValue(), 0); // still at the dial's bottom
        boolean turning = false;
        // Thirty steps of 50 ms cover 1.5 s. At least one step must catch the needle between 900
        // and the reading, and the needle must end exactly on the reading.
        for (int i = 0; i < 30; i++) {
            looper.idleFor(Duration.ofMillis(50));
            turning |= gauge.getValue() > 900 && gauge.getValue() < pressure;
        }
        assertTrue(turning);
        assertEquals(pressure, gauge.getValue(), 0);
    }

    @Test
    public void tabsAndPagesStayInStepAndMorePageHidesLocationAndRefresh() throws Exception {
        MainActivity activity = DeviceSupport.launch().get();
        FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        View refresh = activity.findViewById(R.id.srfl_refresh);
        View location = activity.findViewById(R.id.fl_location);
        // Tab index 3 is the More page: selecting it turns the pager, disables the refresh view
        // and hides the location bar.
        tabs.setCurrentTab(3);
        assertEquals(3, pager.getCurrentItem());
        assertFalse(refresh.isEnabled());
        assertEquals(View.GONE, location.getVisibility());
        // Turning the pager to 1 moves the tab to 1 as well and restores refresh and location.
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getCurrentTab());
        assertTrue(refresh.isEnabled());
        assertEquals(View.VISIBLE, location.getVisibility());
    }

    @Test
    public void kelvinConversionsRoundAsDocumented() {
        // 300 K is 26.85 °C or 80.33 °F, so Fahrenheit keeps two decimals and Celsius one, with
        // 26.85 rounding up to 26.9.
        assertEquals("80.33", AppUtils.kelvinToFahrenheit(300));
        assertEquals("26.9", AppUtils.kelvinToCelsius(300));
    }
}
