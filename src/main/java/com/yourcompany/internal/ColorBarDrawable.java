/*
 * ClipDrawable that, on its first draw, narrows its bounds to a horizontal bar barHeight tall,
 * centred vertically in the bounds it had, then lets ClipDrawable draw the wrapped drawable within
 * that bar. Alpha goes to paint, which also holds the color.
 */
package com.yourcompany.internal;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;

public class ColorBarDrawable extends ClipDrawable {

    public float barHeight;
    public Paint paint;
    /**
     * Computed only once; later bounds changes are not narrowed again.
     */
    public Rect bounds;

    public ColorBarDrawable(Drawable drawable, int color, int gravity, int orientation, float barHeight) {
        super(drawable, gravity, orientation);
        paint = new Paint();
        paint.setColor(color);
        this.barHeight = barHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        // on first draw, shrink the bounds to a bar of barHeight centred vertically
        if (bounds == null) {
            // For bounds with top 0 and bottom 100 (centerY 50) and barHeight 10, the bar runs
            // from 45 to 55.
            bounds = new Rect(getBounds().left, (int) (getBounds().centerY() - barHeight / 2), getBounds().right, (int) (getBounds().centerY() + barHeight / 2));
            setBounds(bounds);
        }
        super.draw(canvas);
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
        return PixelFormat.TRANSLUCENT;
    }
}
