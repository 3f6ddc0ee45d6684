/*
 * Shows a non-cancelable award dialog with a coupon code read from the app's default shared
 * preferences, plus buttons to copy the code to the clipboard or close the dialog.
 * showCouponDialog replaces any earlier instance tagged "AwardCouponDlg" with a new one in a
 * single transaction. onCreateDialog then builds the view, fills in the code and description, and
 * wires up the two buttons.
 */
package com.lordavia.thermometerhygrometer.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.ad.core.award.CouponAwardInfo;
import com.lordavia.thermometerhygrometer.MyApplication;
import com.lordavia.thermometerhygrometer.constant.PrefKeys;
import com.nover.thermometer.R;

public class AwardCouponDialog extends DialogFragment {
    private TextView couponText;
    private TextView descText;

    public static AwardCouponDialog showCouponDialog(FragmentManager sfm, CouponAwardInfo couponAwardInfo){
        FragmentTransaction ft=sfm.beginTransaction();
        // Looking up the previous dialog by the same tag that show uses keeps at most one coupon
        // dialog in the manager, and its removal shares one transaction with the new show.
        AwardCouponDialog prev=(AwardCouponDialog) sfm.findFragmentByTag("AwardCouponDlg");
        if(prev!=null){
            ft.remove(prev);
        }

        AwardCouponDialog dialog=AwardCouponDialog.create();
        dialog.show(ft, "AwardCouponDlg");
        return dialog;
    }


    private static AwardCouponDialog create(){
        return new AwardCouponDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancelation off, back presses and outside touches do not close the dialog, so the
        // OK button is the only way out.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View root= View.inflate(getContext(), R.layout.dlg_award_coupon,null);
        couponText= (TextView) root.findViewById(R.id.coupon_code);
        SharedPreferences sharedPreferences= MyApplication.getAppContext().getSharedPreferences(PrefKeys.defaultPrefName, Context.MODE_PRIVATE);
        // The code is read under this key each time the dialog is built, and when no value is
        // stored, null reaches setText.
        String coupon=sharedPreferences.getString("KEY_COUPON_CODE",null);
        couponText.setText(coupon);
        descText= (TextView) root.findViewById(R.id.desc);
        descText.setText(String.format(getString(R.string.note_congratulation), getString(R.string.label_free_coupon)));

        root.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        root.findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard gets whatever couponText currently shows, which is the value read
                // from preferences when the dialog was built.
                ClipData clip = ClipData.newPlainText("coupon code", couponText.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), R.string.note_copy_to_clipboard, Toast.LENGTH_SHORT).show();
            }
        });
        Dialog dialog=new Dialog(getActivity(), R.style.LuckyRollerFragmentDialog);
        dialog.setContentView(root);
        return dialog;
    }
}
