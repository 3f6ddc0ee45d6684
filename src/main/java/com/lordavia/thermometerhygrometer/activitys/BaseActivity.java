package com.lordavia.thermometerhygrometer.activitys;

import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.nover.thermometer.R;

/**
 * Base of the app's activities: tracks whether the activity is paused and inflates the options menu with the ad item.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * True from onPause until the next onResume.
     */
    public boolean isPaused = false;

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
