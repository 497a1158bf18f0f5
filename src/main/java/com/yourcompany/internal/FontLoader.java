package com.yourcompany.internal;

import android.content.Context;
import android.graphics.Typeface;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

/**
 * Class to load font from SDK assets, app assets, SDK resource and app resource in that order
 */
public class FontLoader {

    public static final String TAG = "FontUtil";

    /**
     * Each source's exception is logged and the next one tried; returns null when fontName is null
     * or all four sources fail.
     */
    @Nullable
    public static Typeface loadFont(Context sdkContext, String fontName) {

        // Quick return if the font name is null
        if (fontName == null) {
            return null;
        }

        Typeface typeface = null;
        // Try creating typeface from SDK assets
        try {
            if (sdkContext != null) {
                // fontName is used as an asset path here and as a font resource name below, so one
                // string has to fit whichever form the font is stored in.
                typeface = Typeface.createFromAsset(sdkContext.getResources().getAssets(), fontName);
            }
        } catch (Exception e) {
            Logger.v(TAG, "Exception occurred while creating a typeface from SDK assets");
        }

        // Try creating typeface from app assets
        if (typeface == null) {
            try {
                Context appContext = BelsarioContext.getInstance().getAppContext();
                if (appContext != null) {
                    typeface = Typeface.createFromAsset(appContext.getAssets(), fontName);
                }
            } catch (Exception e) {
                Logger.v(TAG, "Exception occurred while creating a typeface from app assets");
            }
        }

        // Try creating typeface from SDK resource
        if (typeface == null) {
            try {
                if (sdkContext != null) {
                    // getIdentifier returns 0 when no font resource has this name; getFont then
                    // throws, which lands in the catch and moves on.
                    typeface = ResourcesCompat.getFont(sdkContext, sdkContext.getResources()
                        .getIdentifier(fontName, "font", sdkContext.getPackageName()));
                }
            } catch (Exception e) {
                Logger.v(TAG, "Exception occurred while creating a typeface from SDK resources");
            }
        }

        // Try creating typeface from app resource
        if (typeface == null) {
            try {
                Context appContext = BelsarioContext.getInstance().getAppContext();
                if (appContext != null) {
                    typeface = ResourcesCompat.getFont(appContext, appContext.getResources()
                        .getIdentifier(fontName, "font", appContext.getPackageName()));
                }
            } catch (Exception e) {
                Logger.v(TAG, "Exception occurred while creating a typeface from app resources");
            }
        }

        return typeface;
    }
}
