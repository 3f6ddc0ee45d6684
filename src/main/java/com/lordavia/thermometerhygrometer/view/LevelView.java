package com.lordavia.thermometerhygrometer.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the views that show a level in percent over a grey background, in a fill colour.
 */
abstract class LevelView extends View {
    protected final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected volatile int current;

    LevelView(Context context, AttributeSet attrs, int backgroundColor, int fillColor) {
        super(context, attrs);
        backgroundPaint.setColor(backgroundColor);
        fillPaint.setColor(fillColor);
    }

    /** Sets the fill colour. */
    public void setWaveColor(int color) {
        fillPaint.setColor(color);
        postInvalidate();
    }

    /** Sets the fill level in percent, clamped to 0..100; may be called from any thread. */
    public void setCurrent(int percent) {
        current = Math.max(0, Math.min(100, percent));
        postInvalidate();
    }

    /** Returns the fill level in percent. */
    public int getCurrent() {
        return current;
    }
}
