/*
 * A reusable two-button dialog with an optional title and a five-star image, built from a fixed
 * layout in the constructor. Callers set the title and buttons through the setters, and each
 * setter also makes its view visible. Both buttons route clicks to onClick, which dismisses the
 * dialog and then calls the listener given for that button, if one was set.
 */
package com.lordavia.thermometerhygrometer.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nover.thermometer.R;

public class DefaultDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;

    private Button okButton;
    private Button cancelButton;

    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private ImageView fiveStarView;

    public DefaultDialog(Context context) {
        this(context, R.style.default_dialog);
    }

    /**
     * The layout is set and its views are looked up here, so the setters can be called right after
     * construction.
     */
    public DefaultDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_default_layout);
        titleView = (TextView) findViewById(R.id.tvTitle);

        okButton = (Button) findViewById(R.id.butOK);
        cancelButton = (Button) findViewById(R.id.butCancel);
        fiveStarView= (ImageView) findViewById(R.id.dlgIvFiveStar);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void showFiveStar(){
        fiveStarView.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        okButton.setText(textId);
        okButton.setVisibility(View.VISIBLE);
        okListener = listener;
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        okButton.setText(text);
        okButton.setVisibility(View.VISIBLE);
        okListener = listener;
    }

    /**
     * Only a resource-id version exists for the negative button.
     */
    public void setNegativeButton(int titleId, View.OnClickListener listener) {
        cancelButton.setText(titleId);
        cancelButton.setVisibility(View.VISIBLE);
        this.cancelListener = listener;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.butOK) {
            // Dismissing before the listener runs means any dialog the listener shows is not
            // closed by this call, and with a null listener the click only closes the dialog.
            dismiss();
            if (okListener != null) {
                okListener.onClick(v);
            }
        } else if (v.getId() == R.id.butCancel) {
            dismiss();
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
        }
    }
}
