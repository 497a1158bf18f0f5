/*
 * Reads the background and padding that a view's style resolves to and sets them on a view the SDK
 * creates in code. It works through one static call per view and keeps nothing between calls.
 */
package com.yourcompany.internal;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

/**
 * Applies the plain view attributes of a view's resolved style (XML attributes, then the style
 * attribute, then the default style) to a view the SDK builds itself: background and padding.
 */
public final class ViewStyleApplier {

    /**
     * Positions in this array are the TypedArray indexes that apply reads: 0 is background, 1 is
     * padding, and 2 to 5 are left, top, right and bottom, so the array and the getters must
     * change together.
     */
    private static final int[] VIEW_ATTRS = {
            android.R.attr.background,
            android.R.attr.padding,
            android.R.attr.paddingLeft,
            android.R.attr.paddingTop,
            android.R.attr.paddingRight,
            android.R.attr.paddingBottom,
    };

    private ViewStyleApplier() {
    }

    public static void apply(View view, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, VIEW_ATTRS, defStyleAttr, defStyleRes);
        try {
            Drawable background = a.getDrawable(0);
            // When the style yields no drawable, the view keeps the background it already has.
            if (background != null) {
                view.setBackground(background);
            }
            // A value of -1 marks the all-sides padding as unset. A side attribute wins over
            // padding, which wins over the view's current padding; for example, padding 8px with
            // paddingTop 2px gives left 8, top 2, right 8 and bottom 8.
            int padding = a.getDimensionPixelSize(1, -1);
            int left = a.getDimensionPixelSize(2, padding >= 0 ? padding : view.getPaddingLeft());
            int top = a.getDimensionPixelSize(3, padding >= 0 ? padding : view.getPaddingTop());
            int right = a.getDimensionPixelSize(4, padding >= 0 ? padding : view.getPaddingRight());
            int bottom = a.getDimensionPixelSize(5, padding >= 0 ? padding : view.getPaddingBottom());
            view.setPadding(left, top, right, bottom);
        } finally {
            // This runs even when a getter throws, so the TypedArray is handed back on every path.
            a.recycle();
        }
    }
}
