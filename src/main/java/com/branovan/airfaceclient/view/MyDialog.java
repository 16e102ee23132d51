package com.branovan.airfaceclient.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branovan.airfaceclient.R;

/**
 * Confirm dialog with a title, an optional second title, a message and one or two buttons. The
 * views exist from construction on, so every setter works before and after show().
 */
public class MyDialog extends Dialog {

    private TextView tv_title;
    private TextView tv_second_title;
    private TextView tv_message;
    private Button btn_negative;
    private Button btn_positive;
    private View v_divider;
    private onPositiveClicListener positiveClicListener;
    private onNegativeClickListener negativeClickListener;

    public MyDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_my);
        tv_title = findViewById(R.id.tv_title);
        tv_second_title = findViewById(R.id.tv_second_title);
        tv_message = findViewById(R.id.tv_message);
        btn_negative = findViewById(R.id.btn_negative);
        btn_positive = findViewById(R.id.btn_positive);
        v_divider = findViewById(R.id.v_divider);
        tv_second_title.setVisibility(View.GONE);
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveClicListener != null) {
                    positiveClicListener.onPositiveClick();
                } else {
                    dismiss();
                }
            }
        });
        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeClickListener != null) {
                    negativeClickListener.onNegativeClick();
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setSeconrdTitle(String secondTitle) {
        tv_second_title.setText(secondTitle);
    }

    /**
     * The second title is hidden until this is called with true.
     */
    public void showSecondTitle(boolean show) {
        tv_second_title.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shown as plain text.
     */
    public void setMessage(String message) {
        tv_message.setText(message);
    }

    /**
     * true shows only the positive button, false (the default) shows both.
     */
    public void setOneButton(boolean oneButton) {
        btn_negative.setVisibility(oneButton ? View.GONE : View.VISIBLE);
        v_divider.setVisibility(oneButton ? View.GONE : View.VISIBLE);
    }

    /**
     * The dialog is not dismissed by the click; the listener does that.
     */
    public void setPositiveOnclicListener(String text, onPositiveClicListener listener) {
        if (text != null) {
            btn_positive.setText(text);
        }
        positiveClicListener = listener;
    }

    public void setNegativeOnclicListener(String text, onNegativeClickListener listener) {
        if (text != null) {
            btn_negative.setText(text);
        }
        negativeClickListener = listener;
    }

    public interface onPositiveClicListener {
        void onPositiveClick();
    }

    public interface onNegativeClickListener {
        void onNegativeClick();
    }
}
