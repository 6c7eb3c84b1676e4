package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the AVLoadingIndicatorView library (not served here): a small view that draws
 * three bars as a "playing" mark.
 */
public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(255, 112, 67));
    }

    /**
     * Draws fixed bars; the library view animates its indicator.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float bar = getWidth() / 5f;
        float[] heights = {0.5f, 1f, 0.7f};
        for (int i = 0; i < 3; i++) {
            canvas.drawRect(bar * (2 * i), getHeight() * (1 - heights[i]), bar * (2 * i + 1), getHeight(), paint);
        }
    }
}
