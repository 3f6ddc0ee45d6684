/*
 * Shows an award dialog whose description is a congratulation message built around a title taken
 * from NoAdAwardInfo, with an OK button that closes it. showNoAdDialog replaces any instance
 * tagged "AwardNoAdDlg", stores the title in the arguments and shows the new dialog.
 * onCreateDialog reads that title back under ARG_TITLE.
 */
package com.lordavia.thermometerhygrometer.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lordavia.ad.core.award.NoAdAwardInfo;
import com.nover.thermometer.R;

public class AwardNoAdDialog extends DialogFragment {
    private static final String ARG_TITLE = "ARG_TITLE";
    private TextView descView;

    public static AwardNoAdDialog showNoAdDialog(Context context,FragmentManager sfm, NoAdAwardInfo noAdAwardInfo){
        FragmentTransaction ft=sfm.beginTransaction();
        // Removing the earlier dialog in the same transaction as show keeps only one dialog under
        // this tag.
        AwardNoAdDialog prev=(AwardNoAdDialog) sfm.findFragmentByTag("AwardNoAdDlg");
        if(prev!=null){
            ft.remove(prev);
        }

        AwardNoAdDialog dialog=create();
        Bundle args=new Bundle();
        // The title is resolved with the caller's context at show time and stored as a plain
        // String, so onCreateDialog does not need NoAdAwardInfo.
        args.putString(ARG_TITLE,noAdAwardInfo.getTitle(context));
        dialog.setArguments(args);
        dialog.show(ft, "AwardNoAdDlg");
        return dialog;
    }

    /**
     * The style set here matches the one passed to the Dialog in onCreateDialog, so the two need
     * to change together.
     */
    private static AwardNoAdDialog create(){
        AwardNoAdDialog dialog=new AwardNoAdDialog();
        dialog.setStyle(R.style.LuckyRollerFragmentDialog, 0);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View root=View.inflate(getContext(),R.layout.dlg_award_no_ad,null);
        descView= (TextView) root.findViewById(R.id.desc);
        String title=getArguments().getString(ARG_TITLE);
        // The title stored by showNoAdDialog fills the format argument of note_congratulation, and
        // the result becomes the description text.
        descView.setText(String.format(getString(R.string.note_congratulation),title));
        root.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Dialog dialog=new Dialog(getActivity(),R.style.LuckyRollerFragmentDialog);
        dialog.setContentView(root);
        return dialog;
    }
}
