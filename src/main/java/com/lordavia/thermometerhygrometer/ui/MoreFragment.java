/*
 * Builds the "more" page: rows for rating, upgrading, promo codes, more apps and sharing, plus an
 * optional consent switch and an ad slot. onCreateView inflates the layout once and reuses it,
 * initViews looks up the rows and hides some by build checks in MyApplication, and
 * onActivityCreated then fills texts and attaches click listeners, so it relies on initViews
 * having run first. The public loadAd shares adLoading and lastAdLoadTime with showAd and
 * onDestroy to skip a request while one is pending and to wait a minute after each shown ad.
 */
package com.lordavia.thermometerhygrometer.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lordavia.base.ad.AdCallbacks;
import com.lordavia.common.consent.CuebiqConsent;
import com.lordavia.common.market.AppStoreLinks;
import com.lordavia.thermometerhygrometer.MyApplication;
import com.lordavia.thermometerhygrometer.ads.AdViewManager;
import com.lordavia.thermometerhygrometer.ads.AppStatistics;
import com.lordavia.thermometerhygrometer.dialog.ShareDialogFragment;
import com.nover.thermometer.R;

/**
 * 显示更多信息的界面
 */

public class MoreFragment extends Fragment implements View.OnClickListener {

    /**
     * Wall-clock time of the last ad placed by showAd; 0 means none yet, which disables the
     * one-minute wait.
     */
    private long lastAdLoadTime = 0;
    /**
     * True from the start of a request until showAd places an ad, onAdFailed fires, or the wait
     * check returns; while it is true loadAd does nothing.
     */
    private boolean adLoading = false;
    private View rootView;
    private LinearLayout commentLayout, getProLayout, protipsLayout, moreAppLayout, shareLayout,adContainer;
    private TextView commentText, getProText, protipsText, moreAppText, shareText;
    private View adDividerLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_more, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            // rootView survives view recreation, so it is detached from any old parent before
            // being handed back; Android won't add a view that already has a parent.
            parent.removeView(rootView);
        }
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the text and layout fields set by initViews are non-null
        // here.
        initTexts();

        commentLayout.setOnClickListener(this);
        getProLayout.setOnClickListener(this);
        protipsLayout.setOnClickListener(this);
        moreAppLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the request state so that, if this instance is shown again, the next loadAd is
        // neither throttled nor blocked.
        lastAdLoadTime = 0;
        adLoading = false;
    }

    public void loadAd() {
        // When the first MyApplication check is true, this fragment never requests an ad.
        if (!MyApplication.isXiaomi() && !adLoading) {
            adLoading = true;
            // 一分钟内不重复加载
            if (lastAdLoadTime != 0 && System.currentTimeMillis() - lastAdLoadTime < 1000 * 60) {
                adLoading = false;
                return;
            }
            // getAdView may return a view at once, deliver one later through onAdView, or report
            // onAdFailed; onAdView returns whether showAd actually placed the view.
            View adView = AdViewManager.getInstance().getAdView(AdViewManager.interstitialUnit, new AdCallbacks.AdCallback() {
                @Override
                public boolean onAdView(View nativeAdView) {
                    return showAd(nativeAdView);
                }

                @Override
                public void onAdFailed() {
                    adLoading = false;
                }
            });
            // Path for a view handed back immediately rather than through the callback.
            if (adView != null) {
                showAd(adView);
            }
        }
    }

    private boolean showAd(View nativeAdView) {
        boolean shown = false;
        // Both views exist only once initViews has run; before that the ad is refused and false is
        // returned.
        if (adDividerLine != null && adContainer != null) {
            adDividerLine.setVisibility(View.VISIBLE);
            lastAdLoadTime = System.currentTimeMillis();
            adContainer.setVisibility(View.VISIBLE);
            // Clearing first makes a new ad replace the previous one instead of stacking below it.
            adContainer.removeAllViews();
            adContainer.addView(nativeAdView);
            adLoading = false;
            shown = true;
        }
        return shown;
    }

    private void initTexts() {
        commentText.setText(R.string.go_to_rate);
        getProText.setText(R.string.menu_goto_no_ads);
        protipsText.setText(R.string.menu_goto_compon);
        moreAppText.setText(R.string.menu_goto_developer);
        shareText.setText(R.string.share);
    }

    private void initViews() {

        adDividerLine = rootView.findViewById(R.id.line_ad);
        commentLayout = (LinearLayout) rootView.findViewById(R.id.ll_comment);
        getProLayout = (LinearLayout) rootView.findViewById(R.id.ll_getpro);
        protipsLayout = (LinearLayout) rootView.findViewById(R.id.ll_protips);
        moreAppLayout = (LinearLayout) rootView.findViewById(R.id.ll_moreapp);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.ll_share);
        adContainer=(LinearLayout)rootView.findViewById(R.id.ll_ads_xiaomi);

        commentText = (TextView) rootView.findViewById(R.id.tv_comment);
        getProText = (TextView) rootView.findViewById(R.id.tv_getpro);
        protipsText = (TextView) rootView.findViewById(R.id.tv_protips);
        moreAppText = (TextView) rootView.findViewById(R.id.tv_moreapp);
        shareText = (TextView) rootView.findViewById(R.id.tv_share);

        // The consent row and its divider start hidden in the layout and are shown only when both
        // checks pass.
        if (MyApplication.isFreeOrProOrHuawei()&&CuebiqConsent.isAvailable(getActivity())) {
            rootView.findViewById(R.id.ll_openCuebiq).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_openCuebiq).setVisibility(View.VISIBLE);

            Switch sharingDataSwitch = (Switch) rootView.findViewById(R.id.openCuebiq);
            // The switch is set to the stored consent state before its listener is attached, so
            // this initial setChecked never calls enable or disable.
            if (CuebiqConsent.isEnabled(getActivity())) {
                sharingDataSwitch.setChecked(true);
            } else {
                sharingDataSwitch.setChecked(false);
            }
            sharingDataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Each toggle writes the new choice straight through the consent helper;
                        // nothing is cached in this fragment.
                        CuebiqConsent.enable(getActivity());
                    } else {
                        CuebiqConsent.disable(getActivity());
                    }
                }
            });
        }

        // For these two builds the ad slot, its divider and the pro and promo rows with their
        // dividers are hidden.
        if (MyApplication.isGooglePro()||MyApplication.isGoogleFree()){
            adContainer.setVisibility(View.GONE);
            rootView.findViewById(R.id.line_ad).setVisibility(View.GONE);
            getProLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.line_getpro).setVisibility(View.GONE);
            protipsLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.line_protips).setVisibility(View.GONE);
        }

        // Can apply together with the block above; hiding a row twice has no further effect, and
        // this block also hides the more-apps row.
        if (MyApplication.isNotFreeOrPro()) {
            getProLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.line_getpro).setVisibility(View.GONE);
            protipsLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.line_protips).setVisibility(View.GONE);
            moreAppLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.line_moreapp).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked row's id; every row except share also records a tracking page
        // name after opening its target.
        switch (v.getId()) {
            case R.id.ll_comment:
                AppStoreLinks.rateApp(getContext());
                AppStatistics.getInstance().trackPage("更多-app评论");
                break;
            case R.id.ll_getpro:
                // Opens the store page of the package id given here rather than this app's own
                // page.
                AppStoreLinks.openAppPage(getActivity(), "com.lordavia.thermometerhygrometer.pro");
                AppStatistics.getInstance().trackPage("更多-获取pro版本");
                break;
            case R.id.ll_protips:
                AppStoreLinks.showPromoCodes(getContext());
                AppStatistics.getInstance().trackPage("更多-获取优惠码");
                break;
            case R.id.ll_moreapp:
                AppStoreLinks.showMoreApps(getContext());
                AppStatistics.getInstance().trackPage("更多-更多应用");
                break;
            case R.id.ll_share:
                // Shows a new dialog instance with a fixed tag; this row records no tracking page.
                ShareDialogFragment.newInstance().show(getFragmentManager(), "ShareDialogFragment");
                break;
        }
    }
}
