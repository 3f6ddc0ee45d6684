/*
 * Shows a non-cancelable dialog that explains a permission request and passes each button press to
 * an optional ButtonListener. The caller sets the text with setDescription and the listener with
 * setListener, then shows the dialog.
 */
package com.lordavia.thermometerhygrometer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nover.thermometer.R;

/**
 * Tells why a permission is needed. OK leaves the dialog showing (the caller dismisses it once the permission is
 * granted); Cancel dismisses it.
 */
public class PermissionTipDialog extends Dialog implements View.OnClickListener {
    private TextView descriptionView;
    private ButtonListener listener;

    public interface ButtonListener {
        void onOk();

        void onCancel();
    }

    public PermissionTipDialog(Context context) {
        super(context, R.style.default_dialog);
        setContentView(R.layout.dialog_permission_tip);
        // Back and outside taps do not close the dialog, so it closes only through Cancel or the
        // caller's own dismiss.
        setCancelable(false);
        // This has to run after setContentView, because findViewById looks only in the layout that
        // is already set.
        descriptionView = (TextView) findViewById(R.id.tv_permission_desc);
        findViewById(R.id.btn_permission_ok).setOnClickListener(this);
        findViewById(R.id.btn_permission_cancel).setOnClickListener(this);
    }

    public void setDescription(CharSequence description) {
        descriptionView.setText(description);
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons are registered, so any click that is not OK is treated as Cancel.
        if (v.getId() == R.id.btn_permission_ok) {
            if (listener != null) {
                listener.onOk();
            }
        } else {
            // The dialog is dismissed before onCancel runs, and a null listener still closes it.
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }
}
