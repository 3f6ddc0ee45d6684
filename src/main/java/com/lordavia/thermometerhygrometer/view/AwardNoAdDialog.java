package com.lordavia.thermometerhygrometer.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.h;
import android.support.v4.app.n;
import android.support.v4.app.t;
import android.view.View;
import android.widget.TextView;

import com.lordavia.ad.core.award.NoAdAwardInfo;
import com.nover.thermometer.R;

public class AwardNoAdDialog extends h {
    private static final String ARG_TITLE = "ARG_TITLE";
    private TextView descView;

    public static AwardNoAdDialog showNoAdDialog(Context context,n sfm, NoAdAwardInfo noAdAwardInfo){
        t ft=sfm.a();
        AwardNoAdDialog prev=(AwardNoAdDialog) sfm.a("AwardNoAdDlg");
        if(prev!=null){
            ft.a(prev);
        }

        AwardNoAdDialog dialog=create();
        Bundle args=new Bundle();
        // The title is resolved with the caller's context at show time and stored as a plain
        // String, so c does not need NoAdAwardInfo.
        args.putString(ARG_TITLE,noAdAwardInfo.getTitle(context));
        dialog.g(args);
        dialog.a(ft,"AwardNoAdDlg");
        return dialog;
    }

    private static AwardNoAdDialog create(){
        AwardNoAdDialog dialog=new AwardNoAdDialog();
        dialog.a(R.style.LuckyRollerFragmentDialog,0);

        return dialog;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        View root=View.inflate(k(),R.layout.dlg_award_no_ad,null);
        descView= (TextView) root.findViewById(R.id.desc);
        String title=i().getString(ARG_TITLE);
        // The title fills the slot in note_congratulation. A missing ARG_TITLE makes String.format
        // insert the text "null".
        descView.setText(String.format(a(R.string.note_congratulation),title));
        root.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b();
            }
        });
        Dialog dialog=new Dialog(m(),R.style.LuckyRollerFragmentDialog);
        dialog.setContentView(root);
        return dialog;
    }
}
