package com.lordavia.thermometerhygrometer.view;

/**
 * One coloured segment of the DashboardView dial: an arc from startAngle sweeping sweepAngle
 * degrees (canvas angles, 0 at three o'clock, clockwise).
 */
public class StripeRange {
    public final float startAngle;
    public final float sweepAngle;
    public final int color;

    public StripeRange(float startAngle, float sweepAngle, int color) {
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        this.color = color;
    }
}
