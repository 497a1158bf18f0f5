/*
 * Maps a device to its icon and name colour, reads single theme attributes, checks screen size,
 * orientation and whether an activity can still be drawn in, and turns resources into tinted
 * drawables or bitmaps. Each helper accepts a null context or device and falls back to a default:
 * a TV icon, the disabled colour, transparent, false or null. Attribute readers open a one-entry
 * TypedArray and recycle it in finally. Image loading goes through ImageUrlLoader, and the
 * ImageView overload clears the view on failure.
 */
package com.yourcompany.internal;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;


import tv.belsario.R;
import tv.belsario.ui.presentations.views.ImageUrlLoader;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * UI helpers the cards share: device icons and colours, theme attributes, phone/tablet and
 * orientation checks, tinting and image loading.
 */
public final class DeviceTypeUtils {

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private DeviceTypeUtils() {
    }

    // ------------------------------------------------------------------ devices

    /** The icon of a device: the phone, a Chromecast, or a TV for every other screen. */
    @DrawableRes
    public static int getIconResource(@Nullable Device device) {
        // A null device gives a null type. That matches neither check and falls through to the TV
        // icon.
        ScreenType2 type = device == null ? null : device.getDeviceType();
        if (type == ScreenType2.ANDROID) {
            return R.drawable.vzb_ic_device_phone;
        }
        if (type == ScreenType2.CHROMECAST) {
            return R.drawable.vzb_ic_device_cast;
        }
        return R.drawable.vzb_ic_device_tv;
    }

    @DrawableRes
    public static int getDeviceIconResource(@Nullable Device device) {
        // Returns the same icon as getIconResource.
        return getIconResource(device);
    }

    /** The cast icon for the selected device; the plain cast icon with none selected. */
    @DrawableRes
    public static int getCastIconRes(@Nullable Device device) {
        // A device that is set uses the same icon choice as getIconResource.
        return device == null ? R.drawable.vzb_ic_media_route_off_mono_dark : getIconResource(device);
    }

    /** The colour a device's name is drawn in: the accent for a device the app can use. */
    @ColorRes
    public static int getColorResource(@Nullable Device device) {
        // A null device, or one that is not eligible, is drawn in the disabled colour.
        return device != null && device.isEligible() ? R.color.vzb_accent : R.color.vzb_disabled;
    }

    // ------------------------------------------------------------------ screen

    public static boolean isTablet(@Nullable Context context) {
        // Masks out the size bits. Both LARGE and XLARGE are at least LARGE, so both count as
        // tablets.
        return context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPhone(@Nullable Context context) {
        // The null check comes first, so a null context is neither tablet nor phone.
        return context != null && !isTablet(context);
    }

    public static boolean isPortrait(@Nullable Context context) {
        // An undefined orientation makes this and isLandscape both false.
        return context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape(@Nullable Context context) {
        return context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** An activity a card can still draw in. */
    public static boolean isSupportedActivity(@Nullable Activity activity) {
        // True only while the activity is neither finishing nor destroyed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** A context whose theme carries the SDK's attributes. */
    public static boolean isSupportedContext(@Nullable Context context) {
        if (context == null) {
            return false;
        }
        TypedValue value = new TypedValue();
        // resolveAttribute returns true only when the theme defines vzb_appIcon. Passing true
        // resolves a reference to its final value.
        return context.getTheme().resolveAttribute(R.attr.vzb_appIcon, value, true);
    }

    // ------------------------------------------------------------------ theme

    @ColorInt
    public static int getColorFromAttribute(@Nullable Context context, @AttrRes int attr) {
        if (context == null) {
            return Color.TRANSPARENT;
        }
        // The array holds a single attribute, so it is read at index 0. Recycling in finally
        // returns the array even when the read throws.
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            // Transparent when the theme leaves the attribute unset.
            return a.getColor(0, Color.TRANSPARENT);
        } finally {
            a.recycle();
        }
    }

    public static boolean getThemeBoolean(@Nullable Context context, @AttrRes int attr) {
        if (context == null) {
            return false;
        }
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    @Nullable
    public static Drawable getThemeDrawable(@Nullable Context context, @AttrRes int attr) {
        if (context == null) {
            return null;
        }
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            // Null when the theme leaves the attribute unset.
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    @Nullable
    public static Drawable getDrawableFromAttr(@Nullable Context context, @AttrRes int attr) {
        // Returns the same result as getThemeDrawable.
        return getThemeDrawable(context, attr);
    }

    /** The host's icon from the theme attribute, else the app's own launcher icon. */
    @Nullable
    public static Drawable getAppIcon(@Nullable Context context, @AttrRes int attr) {
        Drawable icon = getThemeDrawable(context, attr);
        if (icon == null && context != null) {
            // Only tried when the theme has no icon. A null context skips it and returns null.
            icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        }
        return icon;
    }

    /** The host set its own icon in the theme, so cards show it for the phone. */
    public static boolean shouldUseAppIcon(@Nullable Context context) {
        // Unlike isSupportedContext, this requires the attribute to give a drawable and not just
        // to resolve.
        return getThemeDrawable(context, R.attr.vzb_appIcon) != null;
    }

    // ------------------------------------------------------------------ drawing

    /** The colour with its alpha set to the fraction given (0..1). */
    @ColorInt
    public static int withAlpha(double fraction, @ColorInt int color) {
        // The fraction is clamped to 0..1 and scaled to 0..255 with rounding. For example, 0.5
        // gives 127.5, which rounds to 128 (0x80), and 1.7 is clamped to 255.
        int alpha = (int) Math.round(Math.max(0, Math.min(1, fraction)) * 255);
        // Keeps the RGB bits and replaces the top byte with alpha. With an alpha of 255 the int is
        // negative, which is still a valid ARGB colour.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    @Nullable
    public static Drawable tintDrawable(@Nullable Context context, @Nullable Drawable drawable, @ColorInt int color) {
        if (drawable == null) {
            return null;
        }
        // mutate gives the drawable its own state, so the filter does not recolour other drawables
        // loaded from the same resource.
        Drawable tinted = drawable.mutate();
        // SRC_ATOP keeps the drawable's own alpha and paints the colour only where it is opaque,
        // so the shape is kept.
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return tinted;
    }

    /** A bitmap of a drawable resource (vector and shape drawables drawn at their size). */
    @Nullable
    public static Bitmap getBitmap(@Nullable Context context, @DrawableRes int resId) {
        if (context == null) {
            return null;
        }
        // decodeResource returns null for XML resources such as vector or shape drawables. Those
        // go through the drawable path below.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap != null) {
            return bitmap;
        }
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports -1. Clamping to 1 keeps createBitmap from
        // being given a width or height of zero or less; a colour drawable, for example, becomes
        // 1x1.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before draw, or the drawable paints into an empty rectangle.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    // ------------------------------------------------------------------ images

    public static void loadImage(@Nullable String url, ICommandCallback<Bitmap> callback) {
        ImageUrlLoader.load(url, callback);
    }

    public static void loadImage(final ImageView view, @Nullable String url) {
        // The view is captured by the callback, so the image lands in whatever view was passed in
        // when the load finishes.
        ImageUrlLoader.load(url, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                view.setImageBitmap(result);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // Clearing the view on failure keeps an earlier image from staying on screen.
                view.setImageDrawable(null);
            }
        });
    }
}
