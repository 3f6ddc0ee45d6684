/*
 * Draws a level indicator inside a circle. It paints the grey circle, builds a path whose top edge
 * follows a sine wave at the level height, and fills that path clipped to the circle. The level
 * comes from LevelView.current.
 */
package com.lordavia.thermometerhygrometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * Circle filled from the bottom to a percentage of its height, with a sine-wave top edge.
 */
public class WaveProgressView extends LevelView {
    private final Path circlePath = new Path();
    private final Path wavePath = new Path();

    public WaveProgressView(Context context) {
        this(context, null);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, Color.parseColor("#eeeeee"), Color.parseColor("#bbedf9"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, h) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        canvas.drawCircle(cx, cy, radius, backgroundPaint);

        // current is read once, so the whole frame uses one value even if setCurrent runs on
        // another thread during drawing.
        int percent = current;
        // At 0 % only the background circle is drawn.
        if (percent <= 0) {
            return;
        }
        float left = cx - radius;
        float right = cx + radius;
        float bottom = cy + radius;
        // The level is measured up from the bottom of the circle. For example, with radius 100 and
        // 40 %, level = bottom − 80.
        float level = bottom - 2 * radius * percent / 100f;
        // At 100 % the wave is flat, so the whole circle fills with no gaps at the top.
        float amplitude = percent >= 100 ? 0 : radius * 0.06f;
        // A wavelength equal to the radius puts two full sine periods across the diameter.
        float waveLength = radius;

        wavePath.reset();
        wavePath.moveTo(left, bottom);
        for (float x = left; x <= right; x += 2) {
            float y = level + amplitude * (float) Math.sin(2 * Math.PI * (x - left) / waveLength);
            wavePath.lineTo(x, y);
        }
        // The 2-pixel steps may stop short of the right edge, so this adds the point exactly at
        // right before the path closes down to the bottom.
        wavePath.lineTo(right, level + amplitude * (float) Math.sin(2 * Math.PI * 2 * radius / waveLength));
        wavePath.lineTo(right, bottom);
        wavePath.close();

        circlePath.reset();
        circlePath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        // The clip trims the straight sides and bottom of the path to the circle's outline.
        canvas.clipPath(circlePath);
        canvas.drawPath(wavePath, fillPaint);
        canvas.restore();
    }
}
