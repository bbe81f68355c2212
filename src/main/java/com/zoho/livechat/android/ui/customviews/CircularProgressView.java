/*
 * Draws a single stroked arc. When indeterminate, a quarter ring is turned once a second by a
 * repeating animator; otherwise the arc's length follows progress, clamped to 0..100.
 * setIndeterminate starts or stops the animator, and every setter invalidates the view so onDraw
 * repaints with the current state.
 */
package com.zoho.livechat.android.ui.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ring that shows a transfer: a turning arc while indeterminate, else an arc of progress out of
 * 100.
 */
public class CircularProgressView extends View {
    private static final float MAX_PROGRESS = 100f;
    private static final float SWEEP_INDETERMINATE = 90f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean indeterminate;
    private float progress;
    private float startAngle = -90f;
    private ValueAnimator animator;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 3 dp converted to pixels by screen density; density 2 gives 6 px.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.GRAY);
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        if (indeterminate) {
            startAnimation();
        } else {
            stopAnimation();
        }
        invalidate();
    }

    public void setProgress(float progress) {
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0f, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Resetting to -90 puts the arc's start at the top, because Canvas angles count clockwise
        // from the 3 o'clock direction.
        startAngle = -90f;
    }

    private void startAnimation() {
        // Cancels any running animator first, so two animators never write startAngle at the same
        // time.
        stopAnimation();
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            // Maps 0..360 to -90..270, so the arc turns a full circle from the top each second.
            startAngle = (float) animation.getAnimatedValue() - 90f;
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the endless animator when the view leaves the window, so it stops invalidating a
        // detached view.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke width keeps the stroke inside the view; a 6 px stroke puts
        // the oval 3 px inside the padding on each side.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset, getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // Progress 25 gives a 90 degree sweep, a quarter ring; indeterminate mode draws 90 degrees
        // whatever the progress.
        float sweep = indeterminate ? SWEEP_INDETERMINATE : 360f * progress / MAX_PROGRESS;
        canvas.drawArc(bounds, startAngle, sweep, false, paint);
    }
}
