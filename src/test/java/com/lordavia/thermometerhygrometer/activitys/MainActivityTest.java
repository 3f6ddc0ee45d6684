/*
 * Launches MainActivity from reset app state and checks its first screen. The tab widget must hold
 * four tabs whose title views match the titles string array in order, and the view pager adapter
 * must report four pages. Before any weather arrives, the application's Temp carries placeholder
 * readings and the location line shows the fault tip.
 */
package com.lordavia.thermometerhygrometer.activitys;

import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lordavia.thermometerhygrometer.DeviceSupport;
import com.lordavia.thermometerhygrometer.MyApplication;
import com.lordavia.thermometerhygrometer.bean.Temp;
import com.nover.thermometer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        DeviceSupport.resetApp();
    }

    @Test
    public void opensWithFourTabsPagerAndPlaceholderWeather() {
        MainActivity activity = DeviceSupport.launch().get();
        TabWidget tabs = ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget();
        String[] titles = activity.getResources().getStringArray(R.array.titles);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title);
            assertEquals(titles[i], title.getText().toString());
        }
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());

        // The placeholder is 273.15 kelvin (0 °C), humidity 0 and pressure 1010. The location text
        // starts with ", ," with nothing between the commas.
        Temp.MainBean main = MyApplication.getTemp().getMain();
        assertEquals(273.15, main.getTemp(), 0);
        assertEquals(0, main.getHumidity());
        assertEquals(1010, main.getPressure(), 0);
        assertEquals(", ," + activity.getString(R.string.tips_location_fault),
                ((TextView) activity.findViewById(R.id.tv_location)).getText().toString());
    }
}
