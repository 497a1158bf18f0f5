/*
 * Draws a horizontal bar of fixed thickness across the full width of its bounds, centered
 * vertically, in one paint color; alpha changes go to that paint.
 */
package com.yourcompany.internal;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;

/**
 * Drawable based on rect paint with defined color and thickness.
 */
public class DividerDrawable extends GradientDrawable {

    public Paint paint;
    public float thickness;

    public DividerDrawable(int color, float thickness) {
        paint = new Paint();
        paint.setColor(color);
        this.thickness = thickness;
    }

    @Override
    public void draw(Canvas canvas) {
        // For bounds 0 to 100 high and a thickness of 4, the bar spans y 48 to 52. The thickness
        // is used in canvas units as given, with no scaling here.
        canvas.drawRect(getBounds().left, getBounds().centerY() - thickness / 2, getBounds().right, getBounds().centerY() + thickness / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever color or alpha is set.
        return PixelFormat.TRANSLUCENT;
    }
}
