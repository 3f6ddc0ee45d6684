/*
 * Runs MainActivity under Robolectric with native graphics and prints what each pager page shows.
 * It prepares the weather server and location before launch, then drives the main looper through
 * DeviceSupport.waitFor and idleFor so that posted work runs. After that it visits each page in
 * turn, describes it and saves a PNG of the window.
 */
package com.lordavia.thermometerhygrometer;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lordavia.thermometerhygrometer.activitys.MainActivity;
import com.lordavia.thermometerhygrometer.view.DashboardView;
import com.lordavia.thermometerhygrometer.view.VerticalProgressView;
import com.lordavia.thermometerhygrometer.view.WaveProgressView;
import com.nover.thermometer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the device runs MainActivity with a location fix at -Dlat/-Dlon, waits for the
 * weather, prints what the location line and each page show and saves a PNG of each page under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    @Test
    public void run() throws Exception {
        // A missing -Dlat or -Dlon makes parseDouble throw a NullPointerException, so both
        // properties are required.
        double lat = Double.parseDouble(System.getProperty("lat"));
        double lon = Double.parseDouble(System.getProperty("lon"));
        // The server and the location are set up before launch() so that both are in place when
        // the activity starts.
        DeviceSupport.startWeather();
        DeviceSupport.allowLocation(lat, lon);
        final MainActivity activity = DeviceSupport.launch().get();
        final TextView location = (TextView) activity.findViewById(R.id.tv_location);
        // waitFor gives up after ten seconds and returns false, and the run then goes on to print
        // whatever is shown.
        boolean loaded = DeviceSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Loaded means no fetch is still running and the stored reading has a non-empty
                // place name.
                return !MainActivity.fetching && !MyApplication.getTemp().getName().isEmpty();
            }
        });
        System.out.println(loaded ? "Weather loaded." : "No weather arrived.");
        // The temperature bar rises on a worker thread, one step every 20 ms.
        Thread.sleep(2000);
        System.out.println("Location: " + location.getText());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        String[] titles = activity.getResources().getStringArray(R.array.titles);
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < titles.length; i++) {
            // false switches off the smooth scroll. idleFor then moves the main looper's clock on
            // by three seconds so that delayed work posted for the page can run before the page is
            // read.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("Page " + (i + 1) + " (" + titles[i] + "): " + describe(activity, i));
            File png = new File("target/page-" + (i + 1) + ".png");
            DeviceSupport.savePng(root, png);
            System.out.println("  saved " + png.getPath());
        }
    }

    /**
     * Page indexes follow the pager order read from the titles array. Pages 0 to 2 read one text
     * field and the state of one view, and every later page lists its visible rows.
     */
    private static String describe(MainActivity activity, int page) {
        switch (page) {
            case 0:
                return text(activity, R.id.temp) + ", bar at "
                        + ((VerticalProgressView) activity.findViewById(R.id.verticalPb)).getCurrent() + " %";
            case 1:
                return text(activity, R.id.tv_hum) + ", wave at "
                        + ((WaveProgressView) activity.findViewById(R.id.wPview)).getCurrent() + " %";
            case 2:
                return text(activity, R.id.tv_airp) + ", needle at "
                        + ((DashboardView) activity.findViewById(R.id.dv_pressure)).getValue() + " hPa";
            default:
                StringBuilder rows = new StringBuilder();
                for (int id : new int[]{R.id.tv_comment, R.id.tv_getpro, R.id.tv_protips, R.id.tv_moreapp, R.id.tv_share}) {
                    // Visibility is checked on each text view's parent, so a row that is hidden as
                    // a whole is left out.
                    View row = (View) activity.findViewById(id).getParent();
                    if (row.getVisibility() == View.VISIBLE) {
                        // A separator goes only between entries, so two visible rows give "A, B".
                        rows.append(rows.length() > 0 ? ", " : "").append(text(activity, id));
                    }
                }
                return rows.toString();
        }
    }

    private static String text(MainActivity activity, int id) {
        // String.valueOf turns a null text into "null" instead of throwing.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }
}
