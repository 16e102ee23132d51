package com.branovan.airfaceclient.view;

import android.content.Context;

import com.branovan.airfaceclient.R;

/**
 * Shown while remote auscultation is on. It can only be closed through its button, so the
 * listener always gets to restore the audio.
 */
public class AuscaltationDialog extends LoadDialog {

    public AuscaltationDialog(Context context, int themeResId) {
        super(context, themeResId, R.layout.dialog_auscaltation);
        setCancelable(false);
    }
}
