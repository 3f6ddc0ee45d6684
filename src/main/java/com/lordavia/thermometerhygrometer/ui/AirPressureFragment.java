/*
 * Shows the current air pressure as text and on a dial, both taken from MyApplication.getTemp().
 * onCreateView and onResume set visible and call updatePressure, onPause clears the flag, and
 * refresh reruns the same update when the pager asks. The dial value is posted on the shared main
 * handler after a delay, and that handler's queue is emptied in onDestroyView so no update reaches
 * a destroyed view.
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
import com.lordavia.thermometerhygrometer.view.DashboardView;
import com.lordavia.thermometerhygrometer.view.StripeRange;
import com.nover.thermometer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示气压的界面
 */

public class AirPressureFragment extends Fragment implements PageAdapter.Refreshable {

    private View rootView;
    private DashboardView pressureDashboard;//气压表盘显示
    private TextView pressureText;
    /**
     * Set true by onCreateView and onResume and false by onPause; updatePressure only draws while
     * it is true.
     */
    boolean visible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_airp, container, false);
        }
        // rootView is kept across view recreation, so it must be detached from its old parent
        // first; Android throws if a view that already has a parent is added to a new container.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        initViews();
        visible = true;
        updatePressure();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;

    }

    private void updatePressure() {
        // Does nothing until onCreateView has set visible, between onPause() and onResume(), or
        // while no reading exists.
        if (visible && MyApplication.getTemp() != null) {
            final Temp temp = MyApplication.getTemp();
            // The reading is cast to int, which truncates, so 1013.7 is shown as "1013 hPa".
            pressureText.setText(String.valueOf((int) temp.getMain().getPressure()) + " hPa");
            // temp is captured now, so the dial receives this reading 800 ms later even if a newer
            // one has arrived in the meantime.
            MyApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pressureDashboard.setValue(temp.getMain().getPressure(), true, 500);
                }
            }, 800);
        }
    }

    @Override
    public void onResume() {
        visible = true;
        updatePressure();
        super.onResume();
    }

    private void initViews() {
        pressureDashboard = (DashboardView) rootView.findViewById(R.id.dv_pressure);
        // Eight highlight ranges: the first argument grows by 30 from 150 to 360, the second stays
        // 31, and each has its own colour.
        List<StripeRange> stripeRanges = new ArrayList<>();
        stripeRanges.add(new StripeRange(150, 31, Color.parseColor("#ffd862")));
        stripeRanges.add(new StripeRange(180, 31, Color.parseColor("#ffca62")));
        stripeRanges.add(new StripeRange(210, 31, Color.parseColor("#ffc450")));
        stripeRanges.add(new StripeRange(240, 31, Color.parseColor("#ffb754")));
        stripeRanges.add(new StripeRange(270, 31, Color.parseColor("#ffad57")));
        stripeRanges.add(new StripeRange(300, 31, Color.parseColor("#ff9d5a")));
        stripeRanges.add(new StripeRange(330, 31, Color.parseColor("#ff915d")));
        stripeRanges.add(new StripeRange(360, 31, Color.parseColor("#ff8560")));
        pressureDashboard.setStripeHighlightColorAndRange(stripeRanges);
        pressureText = (TextView) rootView.findViewById(R.id.tv_airp);
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending callback and message on the shared main handler, not
        // only this fragment's, which cancels a delayed dial update still waiting to run.
        MyApplication.getMainHandler().removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        updatePressure();
    }
}
