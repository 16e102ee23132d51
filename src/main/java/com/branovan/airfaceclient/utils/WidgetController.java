package com.branovan.airfaceclient.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class WidgetController {

    /**
     * Puts the view's top-left corner at (x, y) pixels inside its parent by setting the left and
     * top margins. The view must sit in a parent with margin layout params, e.g. a RelativeLayout.
     */
    public static void setLayout(View view, int x, int y) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
