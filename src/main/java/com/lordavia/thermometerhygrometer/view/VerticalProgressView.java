package com.lordavia.thermometerhygrometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Thermometer-like bar: a rounded grey track with a bulb at the bottom, filled from the bottom to
 * a percentage of the view's height.
 */
public class VerticalProgressView extends LevelView {
    private final RectF rect = new RectF();

    public VerticalProgressView(Context context) {
        this(context, null);
    }

    public VerticalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, Color.parseColor("#e6e6e6"), Color.parseColor("#ff8660"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float bulbRadius = Math.min(w, h / 4f) / 2f;
        if (bulbRadius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float top = getPaddingTop();
        float bottom = top + h;
        float bulbCy = bottom - bulbRadius;
        float halfTrack = bulbRadius / 2f;
        float inset = bulbRadius * 0.15f;

        // track and bulb
        rect.set(cx - halfTrack, top, cx + halfTrack, bulbCy);
        canvas.drawRoundRect(rect, halfTrack, halfTrack, backgroundPaint);
        canvas.drawCircle(cx, bulbCy, bulbRadius, backgroundPaint);

        // fill from the bottom to current percent of the height
        float halfFill = halfTrack - inset;
        float fillTop = Math.max(top + inset, bottom - h * current / 100f);
        if (fillTop < bulbCy) {
            rect.set(cx - halfFill, fillTop, cx + halfFill, bulbCy);
            canvas.drawRoundRect(rect, halfFill, halfFill, fillPaint);
        }
        canvas.drawCircle(cx, bulbCy, bulbRadius - inset, fillPaint);
    }
}
