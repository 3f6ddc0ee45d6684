/*
 * Shows the current relative humidity as text and as the fill level of a wave view, both taken
 * from MyApplication.getTemp(). onCreateView and onResume set visible and call updateHumidity,
 * onPause clears the flag, and refresh reruns the same update on request, so a new reading is
 * drawn only while the page is visible.
 */
package com.lordavia.thermometerhygrometer.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.thermometerhygrometer.MyApplication;
import com.lordavia.thermometerhygrometer.adapter.PageAdapter;
import com.lordavia.thermometerhygrometer.bean.Temp;
import com.lordavia.thermometerhygrometer.view.WaveProgressView;
import com.nover.thermometer.R;

/**
 * 显示湿度的界面
 */

public class HumidityFragment extends Fragment implements PageAdapter.Refreshable {

    private View rootView;
    private WaveProgressView waveView;
    private TextView humidityText;

    boolean visible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hum, container, false);
        }
        // The cached rootView may still sit in the container of an earlier view; it is removed
        // there because a view with a parent can't be returned for a new one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        humidityText = (TextView) rootView.findViewById(R.id.tv_hum);
        waveView = (WaveProgressView) rootView.findViewById(R.id.wPview);
        waveView.setWaveColor(Color.parseColor("#bbedf9"));
        // visible must be set before updateHumidity, or the first reading would be skipped until
        // the next resume or refresh.
        visible=true;
        updateHumidity();
        return rootView;
    }

    @Override
    public void onResume() {
        visible = true;
        updateHumidity();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        visible=false;
    }

    private void updateHumidity() {
        // Skipped before onCreateView sets visible, between onPause() and onResume(), or while no
        // reading exists.
        if (visible && MyApplication.getTemp() != null) {
            Temp temp = MyApplication.getTemp();
            humidityText.setText(String.valueOf(temp.getMain().getHumidity()) + " \uff05");
            updateWaveProgress(temp);
        }
    }

    private void updateWaveProgress(Temp temp) {
        // Dividing by 100.0F forces float math so an integer humidity is not cut to 0; values
        // 0..100 map linearly onto 40..94, e.g. 50 gives 50 / 100 * 54 + 40 = 67.
        float fHumidity = temp.getMain().getHumidity() / 100.0F * 54.0F + 40.0F;
        waveView.setCurrent((int) fHumidity);
    }

    @Override
    public void refresh() {
        updateHumidity();
    }
}
