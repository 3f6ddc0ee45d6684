/*
 * Shows the current temperature as a filled vertical gauge and as text in Celsius or Fahrenheit.
 * Values come from MyApplication.getTemp in Kelvin; tapping the text flips the unit and stores the
 * choice in the app settings preferences. The visible flag, set in onCreateView and onResume and
 * cleared in onPause, decides whether refreshTemp does anything, and PageAdapter can start a
 * refresh through refresh. The gauge fill runs on a background thread, guarded by the loading
 * flag.
 */
package com.lordavia.thermometerhygrometer.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.thermometerhygrometer.MyApplication;
import com.lordavia.thermometerhygrometer.activitys.BaseActivity;
import com.lordavia.thermometerhygrometer.adapter.PageAdapter;
import com.lordavia.thermometerhygrometer.bean.Temp;
import com.lordavia.thermometerhygrometer.constant.PrefKeys;
import com.lordavia.thermometerhygrometer.utils.AppUtils;
import com.lordavia.thermometerhygrometer.view.VerticalProgressView;
import com.nover.thermometer.R;

public class TempFragment extends Fragment implements PageAdapter.Refreshable {

    private VerticalProgressView progressView;
    private TextView tempText;
    private View rootView;

    /**
     * Counts up from 0 during each fill animation and is written to the gauge on every step.
     */
    private int currentProgress = 0;      // 当前进度
    /**
     * Stays true while an animation thread runs, so that repeat refreshes do not start a second
     * thread.
     */
    private boolean loading = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept for later view creations, so the fragment keeps it across
        // its view being rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_temp, container, false);
        }

        // A reused rootView may still hang under its old container and must be removed first, or
        // adding it to the new one throws.
        final ViewGroup parent = (ViewGroup)rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        initViews();
        // Set before refreshTemp so that the first display draws the gauge and text without
        // waiting for onResume.
        visible = true;
        refreshTemp();

        return rootView;
    }

    boolean visible = false;

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }


    private void animateProgress() {

        if(!loading) {
            loading = true;
            currentProgress = 0;
            // do a progress animation here
            (new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The target is read again on each pass, so new temperature data arriving
                        // mid-animation moves the end point.
                        for (int i = 0; i < getTargetProgress(); i++) {

                            currentProgress++;

                            if(progressView == null)
                                return;

                            progressView.setCurrent(currentProgress);
                            Thread.sleep(20);

                        }
                        loading = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            })).start();
        }

    }

    /**
     * Returns 0 when there is no temperature data; otherwise returns a value held between 43 and
     * 80.
     */
    private int getTargetProgress() {

        int progress = 0;
        Temp temp = MyApplication.getTemp();
        if(null != temp) {
            // Subtracts 273.5 from the Kelvin value, halves it and adds 50: 293.5 K gives 60, and
            // 200 K gives 13, which is raised to 43.
            progress = (int) (50 + (temp.getMain().getTemp() - 273.5) / 2);

            // keep the value within the range shown by the progress view
            if(progress < 43) {
                progress = 43;
            } else if(progress > 80) {
                progress = 80;
            }

        }
        return progress;
    }

    @Override
    public void onResume() {
        visible = true;
        refreshTemp();
        super.onResume();
    }

    /**
     * Does nothing while hidden or before any temperature data exists; otherwise animates the
     * gauge and updates the text.
     */
    private void refreshTemp() {
        if(visible) {
            if (null != MyApplication.getTemp()) {
                animateProgress();
                updateTempText();
            }
        }
    }

    private void initViews() {
        tempText = (TextView)rootView.findViewById(R.id.temp);
        progressView = (VerticalProgressView)rootView.findViewById(R.id.verticalPb);
        progressView.setWaveColor(Color.parseColor("#ff8660"));

        tempText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleUnit();
            }
        });
    }

    /**
     * The stored flag defaults to false, meaning Fahrenheit; each tap shows the other unit and
     * saves it. Needs temperature data to exist.
     */
    private void toggleUnit() {

        SharedPreferences prefs = getActivity().getSharedPreferences(PrefKeys.appSettingPrefName, Context.MODE_PRIVATE);
        boolean isCels= prefs.getBoolean(PrefKeys.appSettingTempPrefName, false);

            if (!isCels) {
                tempText.setText(AppUtils.kelvinToCelsius(MyApplication.getTemp().getMain().getTemp()) + " ℃");
                prefs.edit().putBoolean(PrefKeys.appSettingTempPrefName, true).apply();
            } else {
                tempText.setText(AppUtils.kelvinToFahrenheit(MyApplication.getTemp().getMain().getTemp()) + " ℉");
                prefs.edit().putBoolean(PrefKeys.appSettingTempPrefName, false).apply();
            }
    }


    /**
     * Skips the update when the fragment is detached or the hosting BaseActivity is paused; the
     * unit comes from the same preference that toggleUnit writes.
     */
    private void updateTempText() {

        if(getActivity() != null) {
            if(((BaseActivity)getActivity()).isPaused)
                return;

            SharedPreferences prefs = getActivity().getSharedPreferences(PrefKeys.appSettingPrefName, Context.MODE_PRIVATE);
            boolean isCels = prefs.getBoolean(PrefKeys.appSettingTempPrefName, false);

            if (isCels) {
                tempText.setText(AppUtils.kelvinToCelsius(MyApplication.getTemp().getMain().getTemp()) + " ℃");
            } else {
                tempText.setText(AppUtils.kelvinToFahrenheit(MyApplication.getTemp().getMain().getTemp()) + " ℉");
            }
        }
    }


    @Override
    public void refresh() {
        refreshTemp();
    }
}
