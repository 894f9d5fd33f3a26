/*
 * Draws one line of text with the watched time as hours and minutes, and redraws only when the
 * seconds value changes.
 */
package com.example.loseweight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Draws the total training time watched so far. */
public class CanvasView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 before the first update, so even 0 counts as a change and redraws; it is drawn as 0.
     */
    private long mWatchSeconds = -1;

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(22 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setWatchProgress(long seconds) {
        if (seconds != mWatchSeconds) {
            mWatchSeconds = seconds;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long seconds = Math.max(mWatchSeconds, 0);
        // Hours and the minutes left over, e.g. 3725 seconds gives 1 and 2; the remaining seconds
        // are dropped.
        String text = getResources().getString(R.string.watch_progress, seconds / 3600,
                seconds / 60 % 60);
        // Subtracting the negative ascent puts the text's top at the top padding.
        canvas.drawText(text, getPaddingLeft(), getPaddingTop() - mPaint.ascent(), mPaint);
    }
}
