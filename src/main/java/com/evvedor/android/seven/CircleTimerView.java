/*
 * Draws a countdown ring for one interval: a full background oval, an arc for the fraction of time
 * left starting at the top, and a dot at the arc's end. Callers set the interval length, then
 * start, pause and reset. Elapsed time is the time stored before the last pause plus, while
 * running, the current WorkoutPrefs.getElapsedTime reading minus startTime. onDraw derives
 * everything from those fields and, while running, requests its own next frame, so no outside
 * timer drives the redraw.
 */
package com.evvedor.android.seven;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The circle behind the timer text: a faint ring for the whole interval, the arc of the time left
 * over it, and a dot where the arc ends. Redraws itself while it runs.
 */
public class CircleTimerView extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private long intervalTime;
    /** Time passed before the last pause. */
    private long accumulatedTime;
    /** Clock reading when the animation last started or resumed. */
    private long startTime;
    private boolean running;

    public CircleTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths are given in density-independent units and multiplied by the screen
        // density to get pixels.
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(4 * density);
        circlePaint.setColor(Color.parseColor("#80FFFFFF"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(10 * density);
        arcPaint.setColor(Color.WHITE);
        dotPaint.setStrokeWidth(16 * density);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);
        dotPaint.setColor(Color.parseColor("#FF9800"));
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
        invalidate();
    }

    /** Runs from full, or on from where a pause left it. */
    public void startIntervalAnimation() {
        // accumulatedTime is left as it is, so after a pause the arc carries on from where it
        // stopped; only reset or clear make it start from full again.
        startTime = WorkoutPrefs.getElapsedTime();
        running = true;
        invalidate();
    }

    public void pauseIntervalAnimation() {
        // The guard keeps a second pause from adding the same stretch of time twice.
        if (running) {
            accumulatedTime += WorkoutPrefs.getElapsedTime() - startTime;
            running = false;
        }
        invalidate();
    }

    public void stopIntervalAnimation() {
        // Only clears the flag: the current stretch is not added to accumulatedTime and no redraw
        // is requested.
        running = false;
    }

    public void clearIntervalAnimation() {
        accumulatedTime = 0;
    }

    public void resetIntervalAnimation() {
        running = false;
        accumulatedTime = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: with an interval of 2000 and 500 passed, left is 0.75, so the sweep is 270
        // degrees clockwise from -90 (the top) and the dot sits at 180 degrees, the leftmost
        // point. A non-positive interval draws the full ring, and left stays at 0 once passed
        // exceeds the interval.
        long passed = accumulatedTime + (running ? WorkoutPrefs.getElapsedTime() - startTime : 0);
        float left = intervalTime > 0 ? Math.max(0f, 1f - (float) passed / intervalTime) : 1f;
        float inset = WorkoutPrefs.maxOf3(circlePaint.getStrokeWidth(), arcPaint.getStrokeWidth(),
                dotPaint.getStrokeWidth()) / 2;
        arcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(arcRect, circlePaint);
        canvas.drawArc(arcRect, -90, 360 * left, false, arcPaint);
        double end = Math.toRadians(360 * left - 90);
        canvas.drawPoint(arcRect.centerX() + (float) Math.cos(end) * arcRect.width() / 2,
                arcRect.centerY() + (float) Math.sin(end) * arcRect.height() / 2, dotPaint);
        // Invalidating from inside onDraw schedules another frame, so the arc keeps animating
        // until it is paused or empty.
        if (running && left > 0) {
            invalidate();
        }
    }
}
