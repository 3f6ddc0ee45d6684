/*
 * Shows a non-cancelable award dialog that hosts a native ad view in a frame, with an OK button to
 * close it. showNativeAdDialog replaces any earlier instance tagged "AwardNativeAdDlg" within one
 * transaction. onCreateDialog asks AdViewManager for the view of its lastAd unit. The view may
 * come back at once as the return value or later through the callback, and either way it replaces
 * whatever the frame holds.
 */
package com.lordavia.thermometerhygrometer.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lordavia.base.ad.AdCallbacks;
import com.lordavia.ad.core.award.NativeAdInfo;
import com.lordavia.thermometerhygrometer.ads.AdViewManager;
import com.nover.thermometer.R;

public class AwardNativeAdDialog extends DialogFragment {
    private Button okButton;

    private static AwardNativeAdDialog create(){
        AwardNativeAdDialog dialog=new AwardNativeAdDialog();
        // The style is set here and again on the Dialog in onCreateDialog, so keep them in step.
        dialog.setStyle(R.style.LuckyRollerFragmentDialog, 0);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches are ignored, which leaves the OK button as the only way
        // to close the dialog.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View root= View.inflate(getContext(), R.layout.dlg_award_native_ad,null);

        final FrameLayout frameLayout= (FrameLayout) root.findViewById(R.id.frame_ad);
        final FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null return is an ad that is ready now, and otherwise the callback may supply one
        // later. Both paths clear the frame before adding, so the frame holds one ad view at a
        // time.
        View adView= AdViewManager.getInstance().getAdView(AdViewManager.lastAd, new AdCallbacks.AdCallback() {
            @Override
            public boolean onAdView(View adView) {
                // When isDetached() holds, the view is not attached and false lets the caller know it went
                // unused.
                if(!isDetached()) {
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                    return true;
                }
                return false;
            }

            @Override
            public void onAdFailed() {

            }
        });
        if(adView!=null){
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
        }

        okButton= (Button) root.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Dialog dialog=new Dialog(getActivity(),R.style.LuckyRollerFragmentDialog);
        dialog.setContentView(root);
        return dialog;
    }


    public static AwardNativeAdDialog showNativeAdDialog(FragmentManager sfm, NativeAdInfo nativeAdInfo){
        FragmentTransaction ft=sfm.beginTransaction();
        // Removing the old dialog in the same transaction as show keeps a single instance under
        // this tag.
        AwardNativeAdDialog prev=(AwardNativeAdDialog) sfm.findFragmentByTag("AwardNativeAdDlg");
        if(prev!=null){
            ft.remove(prev);
        }

        AwardNativeAdDialog dialog=AwardNativeAdDialog.create();
        dialog.show(ft, "AwardNativeAdDlg");
        return dialog;
    }


}
