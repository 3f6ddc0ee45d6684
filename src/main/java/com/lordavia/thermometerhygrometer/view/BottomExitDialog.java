/*
 * Shows an exit confirmation sheet pinned to the bottom of the screen, in one of two modes chosen
 * from a stored flag and the app edition. When the user has not commented and
 * MyApplication.isNotFreeOrPro() is false, the sheet offers one button that opens the store's
 * comment page without leaving, and a cancel button that finishes the activity, with the ad area
 * hidden. Otherwise the rate prompt and the comment button are hidden and cancel becomes the exit
 * button. In that case an ad view from AdViewManager's splash unit fills the ad area when one is
 * available.
 */
package com.lordavia.thermometerhygrometer.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lordavia.base.ad.AdCallbacks;
import com.lordavia.common.market.AppStoreLinks;
import com.lordavia.thermometerhygrometer.MyApplication;
import com.lordavia.thermometerhygrometer.ads.AdViewManager;
import com.lordavia.thermometerhygrometer.ads.AppStatistics;
import com.lordavia.thermometerhygrometer.constant.PrefKeys;
import com.nover.thermometer.R;

public class BottomExitDialog extends DialogFragment {
    LinearLayout adContainer;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_bottom_exit, container, false);
        final Button sure = (Button) root.findViewById(R.id.btn_sure);
        Button cancel = (Button) root.findViewById(R.id.btn_cancel);
        adContainer= (LinearLayout) root.findViewById(R.id.lvAds);

        //是否评论了，如果没有评论和不是专业版那么就跳转至应用商店进行评论
        SharedPreferences sharedPreferences= getActivity().getSharedPreferences(PrefKeys.defaultPrefName, Context.MODE_PRIVATE);
        final boolean commented = sharedPreferences.getBoolean(PrefKeys.isCommentedKey, false);
        // Example: commented false with isNotFreeOrPro() false takes this branch, while a true
        // value for either one leads to the ad branch.
        if (!commented&&!MyApplication.isNotFreeOrPro()) {
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppStoreLinks.goComment(getActivity());
                    // The tap is recorded with AppStatistics before dismiss, and dismiss closes
                    // only the sheet, so the activity stays open.
                    AppStatistics.getInstance().trackEvent("\u70b9\u51fb","\u53bb\u8bc4\u8bba-\u9000\u51fa","");
                    dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The sheet is dismissed and then the hosting activity is finished, which is
                    // how the app exits from this sheet.
                    getActivity().finish();
                }
            });
            adContainer.setVisibility(View.GONE);
        } else {
            sure.setVisibility(View.GONE);
            cancel.setText(R.string.sure_exit_app);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    getActivity().finish();
                }
            });
            root.findViewById(R.id.rate_prompt_layout).setVisibility(View.GONE);

            // The ad may be returned now or delivered later through onAdView, and either path adds
            // it to the container and makes the container visible.
            View adView=AdViewManager.getInstance().getAdView(AdViewManager.splashUnit, new AdCallbacks.AdCallback() {
                @Override
                public boolean onAdView(View adView) {
                    // A late ad is dropped if the sheet is no longer added by then, and false
                    // reports that it was not attached.
                    if(isAdded()){
                        adContainer.addView(adView);
                        adContainer.setVisibility(View.VISIBLE);
                        return true;
                    }
                    return false;
                }

                @Override
                public void onAdFailed() {

                }
            });
            if(adView!=null){
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
            }
        }
        return root;
    }

    @Override
    public int getTheme() {
        // Supplies the sheet style used for the dialog that the framework DialogFragment creates.
        return R.style.ActionSheetDialogStyle;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // This runs in onStart, once the dialog exists, to anchor the window at the bottom
            // center with full width and content height.
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
