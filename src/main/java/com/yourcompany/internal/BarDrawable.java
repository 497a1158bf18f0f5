/*
 * Paints one solid rectangle centered vertically in its bounds, barHeight tall, reaching from half
 * a barWidth left of the left edge to half a barWidth right of the horizontal center; the color is
 * set once in the shared paint at construction.
 */
package com.yourcompany.internal;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class BarDrawable extends Drawable {

    public Paint paint = new Paint();
    public float barHeight;
    public float barWidth;

    public BarDrawable(int barColor, float barHeight, float barWidth) {
        paint.setColor(barColor);
        this.barHeight = barHeight;
        this.barWidth = barWidth;
    }

    @Override
    public void draw(Canvas canvas) {
        // Horizontal bar from the left edge to just past the horizontal center
        canvas.drawRect(
                getBounds().left - barWidth / 2,
                getBounds().centerY() - barHeight / 2,
                getBounds().centerX() + barWidth / 2,
                getBounds().centerY() + barHeight / 2,
                paint
        );
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Reports translucent so the system does not assume the whole bounds are covered, since
        // the bar fills only a band of them.
        return PixelFormat.TRANSLUCENT;
    }
}
