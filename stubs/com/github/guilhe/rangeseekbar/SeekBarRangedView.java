/*
 * Stand-in for com.github.guilhe.rangeseekbar.SeekBarRangedView (seekbar-ranged-view 1.0.x, not
 * on Maven Central): a bar over 0..100 with two thumbs for the selected min and max. Touching it
 * grabs the nearer thumb and drags it (the thumbs cannot pass each other); the listener hears
 * onChanging while dragging and onChanged on release. Setting the values from code calls no
 * listener. Only the members the app uses; no styling attributes, no step, no other range.
 */
package com.github.guilhe.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SeekBarRangedView extends View {
    private static final float MIN = 0f;
    private static final float MAX = 100f;

    public interface OnSeekBarRangedChangeListener {
        void onChanged(SeekBarRangedView view, double minValue, double maxValue);

        void onChanging(SeekBarRangedView view, double minValue, double maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int progressColor = 0xFF4081C4;
    private float selectedMin = MIN;
    private float selectedMax = MAX;
    private int dragging;   // 0 none, 1 min thumb, 2 max thumb
    private OnSeekBarRangedChangeListener listener;

    public SeekBarRangedView(Context context) {
        this(context, null);
    }

    public SeekBarRangedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarRangedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setOnSeekBarRangedChangeListener(OnSeekBarRangedChangeListener listener) {
        this.listener = listener;
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setSelectedMinValue(float value) {
        selectedMin = Math.max(MIN, Math.min(value, selectedMax));
        invalidate();
    }

    public void setSelectedMaxValue(float value) {
        selectedMax = Math.min(MAX, Math.max(value, selectedMin));
        invalidate();
    }

    public float getSelectedMinValue() {
        return selectedMin;
    }

    public float getSelectedMaxValue() {
        return selectedMax;
    }

    private float left() {
        return getPaddingLeft() + radius;
    }

    private float span() {
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * radius);
    }

    private float toX(float value) {
        return left() + (value - MIN) / (MAX - MIN) * span();
    }

    private float toValue(float x) {
        return Math.max(MIN, Math.min(MAX, MIN + (x - left()) / span() * (MAX - MIN)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float dMin = Math.abs(x - toX(selectedMin));
                float dMax = Math.abs(x - toX(selectedMax));
                // On equal distance the thumb toward the touch side moves.
                dragging = dMin < dMax || (dMin == dMax && x < toX(selectedMin)) ? 1 : 2;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                drag(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != 0) {
                    drag(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0) {
                    drag(x);
                    dragging = 0;
                    if (listener != null) {
                        listener.onChanged(this, selectedMin, selectedMax);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void drag(float x) {
        if (dragging == 1) {
            setSelectedMinValue(toValue(x));
        } else {
            setSelectedMaxValue(toValue(x));
        }
        if (listener != null) {
            listener.onChanging(this, selectedMin, selectedMax);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStrokeWidth(radius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left(), cy, left() + span(), cy, paint);
        paint.setColor(progressColor);
        canvas.drawLine(toX(selectedMin), cy, toX(selectedMax), cy, paint);
        canvas.drawCircle(toX(selectedMin), cy, radius, paint);
        canvas.drawCircle(toX(selectedMax), cy, radius, paint);
    }
}
