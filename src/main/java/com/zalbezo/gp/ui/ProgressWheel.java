/*
 * Draws a full rim circle and, over it, a 90-degree arc whose angle moves on with elapsed time
 * while spinning. onDraw computes each step from SystemClock time and asks for the next frame
 * itself, so the speed does not depend on the frame rate. startSpin and stopSpin only switch the
 * flag and redraw.
 */
package com.zalbezo.gp.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.zalbezo.eyousdklib.R;

/**
 * Spinning progress view of the SDK dialogs: an arc that turns around a faint rim while
 * spinning. Colours, widths, radius and speed come from the ProgressWheel attributes.
 */
public class ProgressWheel extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final int circleRadius;
    /** Degrees per second. */
    private final float spinSpeed;
    /**
     * Current arc position in degrees, kept within [0, 360).
     */
    private float angle;
    /**
     * Time of the last step; reset by startSpin so the time spent stopped is not added.
     */
    private long lastTime;
    private boolean spinning;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
        barPaint.setColor(a.getColor(R.styleable.ProgressWheel_barColor, 0xFF2D8CF0));
        rimPaint.setColor(a.getColor(R.styleable.ProgressWheel_rimColor, 0x332D8CF0));
        barPaint.setStrokeWidth(a.getDimension(R.styleable.ProgressWheel_barWidth, 4 * dp));
        rimPaint.setStrokeWidth(a.getDimension(R.styleable.ProgressWheel_rimWidth, 4 * dp));
        // Default radius is 24dp, which is 48px at density 2.
        circleRadius = a.getDimensionPixelSize(R.styleable.ProgressWheel_circleRadius, (int) (24 * dp));
        // spinSpeed is in turns per second
        spinSpeed = a.getFloat(R.styleable.ProgressWheel_spinSpeed, 0.75f) * 360;
        // Recycled once all attributes are read; the array must not be used after this.
        a.recycle();
        barPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStyle(Paint.Style.STROKE);
    }

    public void startSpin() {
        lastTime = SystemClock.uptimeMillis();
        spinning = true;
        invalidate();
    }

    public void stopSpin() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the diameter plus padding: a 48px radius gives 96px plus padding. resolveSize
        // then fits this to the parent's spec.
        setMeasuredDimension(resolveSize(2 * circleRadius + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(2 * circleRadius + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(barPaint.getStrokeWidth(), rimPaint.getStrokeWidth());
        // The radius is reduced by half the wider stroke, so both strokes stay inside the view.
        float r = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - stroke / 2;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        bounds.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        if (spinning) {
            long now = SystemClock.uptimeMillis();
            // Elapsed ms times degrees per second / 1000: at 0.75 turns/s, which is 270°/s, a 16
            // ms frame adds 4.32°.
            angle = (angle + (now - lastTime) * spinSpeed / 1000f) % 360;
            lastTime = now;
            // Asks for the next frame only while spinning, so the animation stops with the flag.
            invalidate();
        }
        // Starts at angle - 90 so that angle 0 puts the arc at the top; after a stop, the arc
        // stays at its last angle.
        canvas.drawArc(bounds, angle - 90, 90, false, barPaint);
    }
}
