/*
 * Draws a pressure dial. Each frame is rebuilt from the stripe list and the current value.
 * setValue either sets the value at once or runs a ValueAnimator that changes it step by step and
 * calls invalidate, and onDraw turns each value into an angle with angleOf. Sizes are fractions of
 * the radius, so the dial scales with the view.
 */
package com.lordavia.thermometerhygrometer.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Air-pressure gauge: 900 to 1100 hPa laid on an arc that starts at 150 degrees and sweeps 240
 * degrees, with coloured stripes, tick marks, scale numbers and a needle.
 */
public class DashboardView extends View {
    private static final double MIN_VALUE = 900;
    private static final double MAX_VALUE = 1100;
    private static final float START_ANGLE = 150;
    private static final float SWEEP_ANGLE = 240;
    /**
     * With ticks every 10 hPa there are 21 ticks from 900 to 1100. Every fifth tick is labelled:
     * 900, 950, 1000, 1050 and 1100.
     */
    private static final int TICK_STEP = 10;
    private static final int LABEL_STEP = 50;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    /**
     * Stripes are given in canvas angles, not in hPa, so a caller has to convert a pressure range
     * itself.
     */
    private List<StripeRange> stripes = new ArrayList<>();
    private double value = MIN_VALUE;
    private ValueAnimator animator;

    public DashboardView(Context context) {
        this(context, null);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(Color.parseColor("#9e9e9e"));
        textPaint.setColor(Color.parseColor("#616161"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        needlePaint.setColor(Color.parseColor("#424242"));
        needlePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Sets the coloured arc segments drawn over the grey background arc. */
    public void setStripeHighlightColorAndRange(List<StripeRange> stripeRanges) {
        // The list is copied so that later changes by the caller do not alter the dial, and null
        // clears every stripe.
        stripes = stripeRanges != null ? new ArrayList<>(stripeRanges) : new ArrayList<StripeRange>();
        invalidate();
    }

    /** Moves the needle to value, animated from the shown value over durationMs if animate is set. */
    public void setValue(double newValue, boolean animate, long durationMs) {
        // Any running animation is cancelled first, so two animators never write value at the same
        // time.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // A duration of zero or less jumps the needle just as animate=false does.
        if (!animate || durationMs <= 0) {
            value = newValue;
            invalidate();
            return;
        }
        // from is the value shown right now, so a new call in the middle of an animation starts
        // from wherever the needle currently is.
        final double from = value;
        final double to = newValue;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                // At fraction 1 the needle lands exactly on the target instead of a float-rounded
                // value. For example, going from 1000 to 1020, fraction 0.5 gives 1010.
                value = fraction >= 1f ? to : from + (to - from) * fraction;
                invalidate();
            }
        });
        animator.start();
    }

    /** Returns the value the needle currently shows. */
    public double getValue() {
        return value;
    }

    /** Canvas angle of a value, clamped to the dial. */
    private float angleOf(double v) {
        double clamped = Math.max(MIN_VALUE, Math.min(MAX_VALUE, v));
        // For 1000 hPa, 150 + 100/200 × 240 = 270, which is straight up on the canvas. 850 clamps
        // to 900 and gives 150, and 1100 gives 390, the same direction as 30.
        return (float) (START_ANGLE + (clamped - MIN_VALUE) / (MAX_VALUE - MIN_VALUE) * SWEEP_ANGLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius comes from the shorter side, so the round dial fits centred inside the padded
        // area.
        float radius = Math.min(w, h) / 2f;
        // Nothing is drawn until layout has given the view a size.
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float arcWidth = radius * 0.08f;
        // A stroke is centred on its path, so the arc is pulled in by half its width to stay
        // inside the radius.
        float arcRadius = radius - arcWidth / 2f;
        arcRect.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);

        // background arc and coloured stripes
        arcPaint.setStrokeWidth(arcWidth);
        arcPaint.setColor(Color.parseColor("#e0e0e0"));
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        // Stripes are drawn after the grey arc so that they lie on top of it.
        for (StripeRange stripe : stripes) {
            arcPaint.setColor(stripe.color);
            canvas.drawArc(arcRect, stripe.startAngle, stripe.sweepAngle, false, arcPaint);
        }

        // ticks and scale numbers
        float tickOuter = radius - arcWidth * 1.5f;
        textPaint.setTextSize(radius * 0.11f);
        // The loop uses <=, so the 1100 tick and its label are drawn too.
        for (int v = (int) MIN_VALUE; v <= MAX_VALUE; v += TICK_STEP) {
            boolean major = v % LABEL_STEP == 0;
            double rad = Math.toRadians(angleOf(v));
            float cos = (float) Math.cos(rad);
            float sin = (float) Math.sin(rad);
            float tickInner = tickOuter - radius * (major ? 0.12f : 0.06f);
            tickPaint.setStrokeWidth(radius * (major ? 0.02f : 0.01f));
            canvas.drawLine(cx + tickOuter * cos, cy + tickOuter * sin,
                    cx + tickInner * cos, cy + tickInner * sin, tickPaint);
            if (major) {
                float labelRadius = tickInner - radius * 0.12f;
                float tx = cx + labelRadius * cos;
                // ascent is negative and descent is positive. Taking away half their sum moves the
                // baseline so the label is centred on the point rather than sitting above it.
                float ty = cy + labelRadius * sin - (textPaint.ascent() + textPaint.descent()) / 2f;
                canvas.drawText(String.valueOf(v), tx, ty, textPaint);
            }
        }

        // needle and centre dot
        double rad = Math.toRadians(angleOf(value));
        // The needle stops short of the tick ring so that it does not cover the ticks.
        float needleLength = tickOuter - radius * 0.1f;
        needlePaint.setStrokeWidth(radius * 0.03f);
        canvas.drawLine(cx, cy, cx + needleLength * (float) Math.cos(rad),
                cy + needleLength * (float) Math.sin(rad), needlePaint);
        canvas.drawCircle(cx, cy, radius * 0.06f, needlePaint);
    }
}
