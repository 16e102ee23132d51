package com.branovan.airfaceclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Joystick: a base circle with a knob that follows the finger. The knob offset from the centre is
 * reported in pixels with screen axes (x to the right, y downward), limited to the travel radius.
 * On release the knob goes back to the centre and (0, 0) is reported.
 */
public class RockerView extends View {

    private Paint basePaint;
    private Paint knobPaint;
    private float centerX;
    private float centerY;
    private float baseRadius;
    private float knobRadius;
    /**
     * How far the knob centre may move from the view centre.
     */
    private float travelRadius;
    private float knobX;
    private float knobY;
    private RockerChangeListener rockerChangeListener;

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        basePaint.setColor(Color.parseColor("#66FFFFFF"));
        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setColor(Color.parseColor("#CCFFFFFF"));
    }

    public void setRockerChangeListener(RockerChangeListener rockerChangeListener) {
        this.rockerChangeListener = rockerChangeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        baseRadius = Math.min(w, h) / 2f;
        knobRadius = baseRadius / 3f;
        travelRadius = baseRadius - knobRadius;
        knobX = centerX;
        knobY = centerY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, baseRadius, basePaint);
        canvas.drawCircle(knobX, knobY, knobRadius, knobPaint);
    }

    /**
     * Always consumes the event, so the whole gesture up to ACTION_UP reaches this view and the
     * activity's touch listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - centerX;
                float dy = event.getY() - centerY;
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                if (distance > travelRadius && distance > 0) {
                    dx = dx * travelRadius / distance;
                    dy = dy * travelRadius / distance;
                }
                knobX = centerX + dx;
                knobY = centerY + dy;
                invalidate();
                if (rockerChangeListener != null) {
                    rockerChangeListener.report(dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = centerX;
                knobY = centerY;
                invalidate();
                if (rockerChangeListener != null) {
                    rockerChangeListener.report(0, 0);
                }
                break;
        }
        return true;
    }

    public interface RockerChangeListener {
        void report(float x, float y);
    }
}
