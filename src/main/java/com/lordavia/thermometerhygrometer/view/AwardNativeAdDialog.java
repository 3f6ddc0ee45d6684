package com.lordavia.thermometerhygrometer.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.h;
import android.support.v4.app.n;
import android.support.v4.app.t;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lordavia.ad.core.AdCallbacks;
import com.lordavia.ad.core.award.NativeAdInfo;
import com.lordavia.thermometerhygrometer.ads.AdViewManager;
import com.nover.thermometer.R;

public class AwardNativeAdDialog extends h {
    private Button okButton;

    private static AwardNativeAdDialog create(){
        AwardNativeAdDialog d=new AwardNativeAdDialog();
        // The style is set here and again on the Dialog in c, so keep them in step.
        d.a(R.style.LuckyRollerFragmentDialog, 0);

        return d;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        b(false);
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        View root= View.inflate(k(), R.layout.dlg_award_native_ad,null);

        final FrameLayout frameLayout= (FrameLayout) root.findViewById(R.id.frame_ad);
        final FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // The ad for AdViewManager.lastAd may come back at once as the return value or later
        // through onAdView. Both paths clear the frame first, so it never holds more than one ad
        // view.
        View adView= AdViewManager.getInstance().getAdView(AdViewManager.lastAd, new AdCallbacks.AdCallback() {
            @Override
            public boolean onAdView(View adView) {
                // When s() holds, the view is not attached and false lets the caller know it went
                // unused.
                if(!s()) {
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
                b();
            }
        });

        Dialog dialog=new Dialog(m(),R.style.LuckyRollerFragmentDialog);
        dialog.setContentView(root);
        return dialog;
    }


    public static AwardNativeAdDialog showNativeAdDialog(n sfm, NativeAdInfo nativeAdInfo){
        t ft=sfm.a();
        // Lookup and show must both use the tag "AwardNativeAdDlg".
        AwardNativeAdDialog prev=(AwardNativeAdDialog) sfm.a("AwardNativeAdDlg");
        if(prev!=null){
            ft.a(prev);
        }

        AwardNativeAdDialog ald=AwardNativeAdDialog.create();
        ald.a(ft, "AwardNativeAdDlg");
        return ald;
    }


}
