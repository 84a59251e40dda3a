/*
 * Stand-in for com.github.pengrad.mapscaleview.MapScaleView (not on Maven Central). update(zoom,
 * latitude) works out the Web Mercator ground resolution (156543.03392 * cos(lat) / 2^zoom metres
 * per map pixel, a map pixel being one dp) and draws a scale bar of a round length (1, 2 or 5 times
 * a power of ten, in m or km) no longer than the view, with that length as its text. The text is
 * also the view's content description. Styling attributes and imperial units are not supported.
 */
package com.github.pengrad.mapscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapScaleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private double metersPerPixel;
    private String text = "";
    private float barLength;

    public MapScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2 * density);
        paint.setTextSize(12 * density);
    }

    public void update(float zoom, double latitude) {
        metersPerPixel = 156543.03392 * Math.cos(Math.toRadians(latitude)) / Math.pow(2, zoom) / density;
        layoutScale();
    }

    private void layoutScale() {
        if (metersPerPixel <= 0) {
            return;
        }
        float maxLength = getWidth() > 0 ? getWidth() - getPaddingLeft() - getPaddingRight() : 100 * density;
        double maxMeters = metersPerPixel * maxLength;
        double step = Math.pow(10, Math.floor(Math.log10(maxMeters)));
        double meters = maxMeters >= 5 * step ? 5 * step : maxMeters >= 2 * step ? 2 * step : step;
        barLength = (float) (meters / metersPerPixel);
        text = meters >= 1000 ? Math.round(meters / 1000) + " km" : meters >= 1 ? Math.round(meters) + " m"
                : String.format("%.2f m", meters);
        setContentDescription(text);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutScale();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (24 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize((int) (100 * density), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text.isEmpty()) {
            return;
        }
        float left = getPaddingLeft();
        float bottom = getHeight() - getPaddingBottom() - paint.getStrokeWidth();
        canvas.drawText(text, left, bottom - 6 * density, paint);
        canvas.drawLine(left, bottom, left + barLength, bottom, paint);
        canvas.drawLine(left + barLength, bottom, left + barLength, bottom - 5 * density, paint);
    }
}
