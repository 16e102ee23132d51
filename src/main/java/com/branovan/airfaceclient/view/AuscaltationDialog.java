package com.branovan.airfaceclient.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.branovan.airfaceclient.R;

/**
 * Shown while remote auscultation is on. It can only be closed through its button, so the
 * listener always gets to restore the audio.
 */
public class AuscaltationDialog extends Dialog {

    private Button btn_cancel;
    private LoadDialog.onCancelClickListener cancelClickListener;

    public AuscaltationDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_auscaltation);
        setCancelable(false);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClickListener != null) {
                    cancelClickListener.OnCancelClick();
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setCancelButton(String text, LoadDialog.onCancelClickListener listener) {
        if (text != null) {
            btn_cancel.setText(text);
        }
        cancelClickListener = listener;
    }
}
