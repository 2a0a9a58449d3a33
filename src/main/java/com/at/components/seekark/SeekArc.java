package com.at.components.seekark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import seekarc.OnSeekArcChangeListener;

/**
 * A circular seek bar: a track arc of sweepAngle degrees starting at startAngle (0 is the top,
 * turned by arcRotation), a progress arc over it and a round thumb at the progress end. Dragging
 * along the ring sets the progress from 0 to max. With touchInSide false, touches inside the ring
 * are ignored.
 */
public class SeekArc extends View {

    private int max = 100;
    private int progress = 0;
    private int startAngle = 0;
    private int sweepAngle = 360;
    private int arcRotation = 0;
    private boolean clockwise = true;
    private boolean touchInSide = true;
    private OnSeekArcChangeListener listener;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float arcRadius = 0f;

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * density);
        arcPaint.setColor(Color.GRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setColor(0xFF2196F3);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(0xFF2196F3);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        if (progress > max) {
            progress = max;
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public int getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public int getSweepAngle() {
        return sweepAngle;
    }

    public void setSweepAngle(int sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    public int getArcRotation() {
        return arcRotation;
    }

    public void setArcRotation(int arcRotation) {
        this.arcRotation = arcRotation;
        invalidate();
    }

    public boolean isClockwise() {
        return clockwise;
    }

    public void setClockwise(boolean clockwise) {
        this.clockwise = clockwise;
        invalidate();
    }

    public boolean getTouchInSide() {
        return touchInSide;
    }

    public void setTouchInSide(boolean touchInSide) {
        this.touchInSide = touchInSide;
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int size = Math.min(width, height);
        float inset = progressPaint.getStrokeWidth() * 3;
        arcRadius = Math.max(0f, size / 2f - inset);
        float cx = width / 2f;
        float cy = height / 2f;
        arcRect.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);
    }

    /** Angle of the arc start in Canvas degrees (0 is three o'clock). */
    private float arcStart() {
        return startAngle + arcRotation - 90;
    }

    private float progressSweep() {
        float sweep = max > 0 ? (float) progress / max * sweepAngle : 0f;
        return clockwise ? sweep : -sweep;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = arcStart();
        canvas.drawArc(arcRect, clockwise ? start : start - sweepAngle, sweepAngle, false, arcPaint);
        float sweep = progressSweep();
        canvas.drawArc(arcRect, start, sweep, false, progressPaint);
        double end = Math.toRadians(start + sweep);
        float tx = (float) (arcRect.centerX() + arcRadius * Math.cos(end));
        float ty = (float) (arcRect.centerY() + arcRadius * Math.sin(end));
        canvas.drawCircle(tx, ty, progressPaint.getStrokeWidth() * 2, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled arc (for example an effect knob while the equalizer is off) ignores touches.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch();
                }
                updateOnTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateOnTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch();
                }
                setPressed(false);
                return true;
            default:
                return false;
        }
    }

    private void updateOnTouch(MotionEvent event) {
        float dx = event.getX() - arcRect.centerX();
        float dy = event.getY() - arcRect.centerY();
        // Touches well inside the ring are ignored unless touchInSide is set.
        if (!touchInSide && Math.hypot(dx, dy) < arcRadius / 2) {
            return;
        }
        setPressed(true);
        // Degrees clockwise from the arc start, 0 to 360.
        double angle = Math.toDegrees(Math.atan2(dy, dx)) - arcStart();
        if (!clockwise) {
            angle = -angle;
        }
        angle = ((angle % 360) + 360) % 360;
        if (angle > sweepAngle) {
            return;
        }
        int value = (int) Math.round(angle / sweepAngle * max);
        updateProgress(value, true);
    }

    private void updateProgress(int value, boolean fromUser) {
        int clamped = Math.max(0, Math.min(max, value));
        progress = clamped;
        if (listener != null) {
            listener.onProgressChanged(this, clamped, fromUser);
        }
        invalidate();
    }
}
