/*
 * A dial view for tests: its maximum comes from the layout's max attribute, a touch angle is
 * mapped over a 270 degree sweep to a progress between 0 and max, and each change goes to the
 * listener.
 */
package com.sdsmdg.harjot.crollerTest;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the Croller dial library (not served here): a round dial whose arc shows the
 * progress from 0 to max (the layout's max attribute), turned by touch over a 270 degree sweep
 * that starts at the bottom left; it reports to its OnCrollerChangeListener like a SeekBar.
 */
public class Croller extends View {
    private static final float START_ANGLE = 135f, SWEEP = 270f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private OnCrollerChangeListener listener;

    public Croller(Context context) {
        this(context, null);
    }

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
        int maxAttr = context.getResources().getIdentifier("max", "attr", context.getPackageName());
        if (attrs != null && maxAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{maxAttr});
            max = a.getInt(0, max);
            a.recycle();
        }
    }

    public void setOnCrollerChangeListener(OnCrollerChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int value) {
        progress = Math.max(0, Math.min(max, value));
        if (listener != null) listener.onProgressChanged(this, progress);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, START_ANGLE, SWEEP, false, paint);
        paint.setColor(Color.rgb(30, 136, 229));
        canvas.drawArc(oval, START_ANGLE, SWEEP * progress / max, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(stroke * 2);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(progress), getWidth() / 2f, getHeight() / 2f + stroke * 0.7f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                // falls through: the touched point sets the progress too
            case MotionEvent.ACTION_MOVE:
                double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
                        event.getX() - getWidth() / 2f));
                float fromStart = (float) ((angle - START_ANGLE + 720) % 360);
                if (fromStart <= SWEEP) setProgress(Math.round(fromStart / SWEEP * max));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
