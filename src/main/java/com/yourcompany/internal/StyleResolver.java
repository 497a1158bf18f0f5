package com.yourcompany.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.annotation.StyleableRes;

/**
 * Helper class to resolve style resources.
 */
public class StyleResolver
{
    /**
     * Attempts to resolve a style resource ID from the specified attribute array.
     * @param indexOfStyleAttr the index of the style attribute to resolve.
     * @param themeOverlayContext the context to use to resolve the overlay theme.
     * @param attrs attributes from the view.
     * @param styleableAttributes the styleable attribute set value.
     * @param defaultStyleAttr the identifier of the default style resource.
     * @return a valid style identifier if one was found, or 0 if no entry was found in the attribute
     *   array.
     */
    @StyleRes
    public static int getStyleResourceId(
            final @StyleableRes int indexOfStyleAttr,
            @NonNull Context themeOverlayContext,
            @Nullable AttributeSet attrs,
            @StyleableRes int[] styleableAttributes,
            int defaultStyleAttr)
    {
        // defStyleRes 0 means there is no fallback style resource, so only attrs, the theme and
        // defaultStyleAttr are consulted.
        TypedArray typedArray = themeOverlayContext.getTheme().obtainStyledAttributes(
                attrs, styleableAttributes, defaultStyleAttr, 0);

        @StyleRes int styleResourceId;
        // hasValue guards the lookup so that an absent attribute yields 0, the documented "not
        // found" result.
        if (!typedArray.hasValue(indexOfStyleAttr))
            styleResourceId = 0;
        else
            styleResourceId = typedArray.getResourceId(indexOfStyleAttr, 0);

        // The TypedArray must be recycled once, after the last read, and must not be touched
        // afterwards.
        typedArray.recycle();

        return styleResourceId;
    }
}
