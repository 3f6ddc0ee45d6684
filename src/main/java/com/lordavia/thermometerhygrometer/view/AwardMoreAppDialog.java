package com.lordavia.thermometerhygrometer.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.ad.core.award.AppInfo;
import com.lordavia.common.market.AppStoreLinks;
import com.nover.thermometer.R;

/**
 * Award dialog for another app. Its name, description, icon and store link travel in the arguments
 * Bundle, so onCreateDialog rebuilds them from there each time it runs.
 */
public class AwardMoreAppDialog extends DialogFragment {
    private static final String ARG_APP_NAME = "ARG_APP_NAME";
    private static final String ARG_APP_DESC = "ARG_APP_DESC";
    private static final String ARG_APP_ICON = "ARG_APP_ICON";
    private static final String ARG_APP_URL = "ARG_APP_URL";

    private String appName;
    private String appDesc;
    private int appIconRes;
    private String appUrl;

    private Button installButton;

    private Button okButton;
    private TextView appNameView;
    private TextView appDescView;
    private ImageView appIconView;

    public static AwardMoreAppDialog create(){
        AwardMoreAppDialog dialog=new AwardMoreAppDialog();
        // The same style is passed again to the Dialog built in onCreateDialog, so keep the two in step.
        dialog.setStyle(R.style.LuckyRollerFragmentDialog, 0);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Values come from the arguments, not from AppInfo. A missing icon key reads as 0.
        appName=getArguments().getString(ARG_APP_NAME);
        appDesc=getArguments().getString(ARG_APP_DESC);
        appIconRes=getArguments().getInt(ARG_APP_ICON);
        appUrl=getArguments().getString(ARG_APP_URL);

        View root= View.inflate(getContext(), R.layout.dlg_award_more_app,null);
        appNameView= (TextView) root.findViewById(R.id.app_name);
        appNameView.setText(appName);
        appDescView= (TextView) root.findViewById(R.id.app_desc);
        appDescView.setText(appDesc);
        appIconView= (ImageView) root.findViewById(R.id.app_icon);
        appIconView.setImageResource(appIconRes);

        installButton= (Button) root.findViewById(R.id.btn_install);
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // appUrl is the value AppInfo.getUrl returned when the dialog was shown.
                AppStoreLinks.openAppStore(getContext(),appUrl);
            }
        });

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


    public static AwardMoreAppDialog showMoreAppDialog(Context context,FragmentManager sfm, AppInfo appInfo){
        FragmentTransaction ft=sfm.beginTransaction();
        AwardMoreAppDialog prev=(AwardMoreAppDialog) sfm.findFragmentByTag("AwardMoreAppDlg");
        if(prev!=null){
            ft.remove(prev);
        }

        AwardMoreAppDialog dialog=create();

        // These keys must match the ARG_ constants read back in onCreateDialog. Name and description are
        // resolved with the caller's context now, so later rebuilds use these strings instead of
        // the AppInfo.
        Bundle arg=new Bundle();
        arg.putCharSequence(ARG_APP_NAME,appInfo.getName(context));
        arg.putInt(ARG_APP_ICON,appInfo.getIconRes());
        arg.putString(ARG_APP_URL,appInfo.getUrl());
        arg.putString(ARG_APP_DESC,appInfo.getDesc(context));
        dialog.setArguments(arg);
        dialog.show(ft, "AwardMoreAppDlg");
        return dialog;
    }


}
