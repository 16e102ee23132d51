package com.branovan.airfaceclient.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branovan.airfaceclient.R;

/**
 * Loading dialog: a spinner, a message and a cancel button. dismiss() is the plain Dialog one, so
 * it may be called from any thread.
 */
public class LoadDialog extends Dialog {

    private TextView tv_message;
    private Button btn_cancel;
    private onCancelClickListener cancelClickListener;

    public LoadDialog(Context context, int themeResId) {
        this(context, themeResId, R.layout.dialog_load);
    }

    /**
     * For dialogs of the same kind with a layout of their own holding tv_message and btn_cancel.
     */
    protected LoadDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        setContentView(layoutResId);
        tv_message = findViewById(R.id.tv_message);
        btn_cancel = findViewById(R.id.btn_cancel);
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

    public void setMessage(String message) {
        tv_message.setText(message);
    }

    /**
     * Shows or hides the cancel button; it is shown by default.
     */
    public void setBtn_cancel(boolean show) {
        btn_cancel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setCancelButton(String text, onCancelClickListener listener) {
        if (text != null) {
            btn_cancel.setText(text);
        }
        cancelClickListener = listener;
        btn_cancel.setVisibility(View.VISIBLE);
    }

    public interface onCancelClickListener {
        void OnCancelClick();
    }
}
