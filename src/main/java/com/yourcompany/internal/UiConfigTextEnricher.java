/*
 * Fills placeholder tokens in UI text with values from the app and the device. enrichText is the
 * base pass: it puts the local device label and the app name into their tokens, then turns icon
 * tokens listed in iconStyles into image spans. replaceDeviceTokens runs that pass and then fills
 * the remote device's type label and friendly name, while replaceRegex and replaceMapped do
 * general substitutions. Each method treats null text as empty.
 */
package com.yourcompany.internal;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tv.belsario.R;
import tv.belsario.utils.Logger;

public final class UiConfigTextEnricher {

    /**
     * Log tag for this class
     */
    public static final String LOG_TAG = "UiConfigTextEnricher";
    /**
     * Maps each token to its icon; applyIconSpans matches the keys literally, not as patterns.
     */
    public static final Map<String, IconStyle> iconStyles = new HashMap<String, IconStyle>() {
        {
            put("<icon_cast>", new IconStyle(R.drawable.vzb_ic_media_route_off_mono_dark, R.attr.vzb_tertiaryColor));
        }
    };
    @NonNull
    public final Context appContext;

    public UiConfigTextEnricher(@NonNull Context context) {
        // Only the application context is kept; a null context leaves appContext null, which
        // getDeviceTypeLabel handles by returning "local device" and getAppName by catching the
        // exception and returning an empty string.
        appContext = context == null ? null : context.getApplicationContext();
    }

    @NonNull
    public CharSequence enrichText(@Nullable CharSequence text) {
        CharSequence value = text != null ? text : "";
        if (!TextUtils.isEmpty(value)) {
            // Plain String replacement comes first, and icon spans are applied to its result
            // afterwards.
            value = value.toString().replace("<remote_device_screen_type>", getDeviceTypeLabel()).toString().replace("<app_name>", getAppName());
            value = applyIconSpans(value);
        }
        return value;
    }

    @NonNull
    public String replaceDeviceTokens(@Nullable String text, @Nullable Device device) {
        String value = text != null ? text : "";
        if (TextUtils.isEmpty(value)) {
            return value;
        }

        // Apply any generated tokens
        value = enrichText(value).toString();

        // Only if we have a device do we apply its tokens
        if (device != null) {
            // The enriched text was turned into a String above, so its icon spans are gone and
            // each icon token remains only as a space. With a device, a null label becomes "TV"
            // and a null friendly name an empty string, so neither token survives; without a
            // device both stay in the text.
            if (device.getDeviceType().label != null) {
                value = value.replace("<screen_device_type>", device.getDeviceType().label);
            } else {
                value = value.replace("<screen_device_type>", "TV");
            }

            if (device.friendlyName != null) {
                value = value.replace("<screen_friendly_name>", device.friendlyName);
            } else {
                value = value.replace("<screen_friendly_name>", "");
            }
        }

        return value;
    }

    @NonNull
    public String replaceRegex(@Nullable String text, @Nullable String regex, @Nullable String replacement) {
        String value = text != null ? text : "";
        // Nothing changes when regex or replacement is empty, so an empty replacement can't delete
        // matches. The regex follows java.util.regex syntax, and an invalid one throws
        // PatternSyntaxException.
        if (!TextUtils.isEmpty(regex) && value.length() > 0) {
            if (!TextUtils.isEmpty(replacement)) {
                value = value.replaceAll(regex, replacement);
            }
        }
        return value;
    }

    public String replaceMapped(@Nullable String text, HashMap<String, String> replacements) {
        String value = text != null ? text : "";

        if (!TextUtils.isEmpty(value)) {
            // Replacements run in HashMap iteration order, which is not fixed, so a replacement
            // value that contains another key may or may not be replaced again.
            for (Map.Entry<String, String> entry : replacements.entrySet()) {
                value = value.toString().replace(entry.getKey(), entry.getValue());
            }
        }
        return value;
    }

    @NonNull
    public final String getDeviceTypeLabel() {
        // "local device" is returned only when there is no context; otherwise
        // DeviceTypeUtils.isPhone picks "phone" or "tablet".
        String result = "local device";

        if (appContext != null) {
            if (DeviceTypeUtils.isPhone(appContext)) {
                result = "phone";
            } else {
                result = "tablet";
            }
        }
        return result;
    }

    @NonNull
    public final String getAppName() {
        try {
            return String.valueOf(appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()));
        } catch (Exception e) {
            Logger.e(LOG_TAG, e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * Takes the input text, Parses through it for any matching tokens and replaces them with an image.
     */
    @NonNull
    public final CharSequence applyIconSpans(@NonNull CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Iterator<Map.Entry<String, IconStyle>> it = iconStyles.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, IconStyle> pair = it.next();
            String tokenKey = pair.getKey();
            String lookup = builder.toString();

            try {
                // Example: in "Tap <icon_cast> now" the 11-character token at index 4 becomes one
                // space, and the span over index 4 to 5 draws the icon there. The string is
                // re-read after each replacement because later indexes shift.
                while (lookup.contains(tokenKey)) {
                    int start = lookup.indexOf(tokenKey);
                    builder.replace(start, start + tokenKey.length(), " ");
                    builder.setSpan(createIconSpan(pair.getValue()), start, Math.min(start + 1, builder.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    lookup = builder.toString();
                }
            } catch (Exception e) {
                Logger.w(LOG_TAG, e.getLocalizedMessage());
            }
        }

        return builder;
    }

    @NonNull
    public final ImageSpan createIconSpan(@NonNull IconStyle iconStyle) {
        // This first ImageSpan only loads the drawable from resources; the span returned wraps
        // that drawable, aligned to the text bottom.
        ImageSpan icon = new ImageSpan(appContext, iconStyle.resourceId);
        Drawable drawable = icon.getDrawable();

        FragmentActivity activity = UiConfigManager.getUiStackManager().getFragmentActivity();
        if (activity != null && iconStyle.hasTint()) {
            int color = DeviceTypeUtils.getColorFromAttribute(activity, iconStyle.tintAttr);
            // The tint is applied only when a FragmentActivity is available, because the color
            // attribute is resolved against its theme; mutate() keeps the tint off other users of
            // the same drawable.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }

    public static class IconStyle {
        public final int resourceId;
        /**
         * -1 means no tint, and hasTint tests against it.
         */
        public final int tintAttr;

        public IconStyle(int resourceId) {
            this(resourceId, -1);
        }

        public IconStyle(int resourceId, int tintAttr) {
            this.resourceId = resourceId;
            this.tintAttr = tintAttr;
        }

        public final boolean hasTint() {
            return tintAttr != -1;
        }
    }
}
