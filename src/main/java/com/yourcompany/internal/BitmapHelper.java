package com.yourcompany.internal;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import java.util.Locale;

import tv.belsario.utils.Logger;

/**
 * @exclude
 */
public class BitmapHelper {
    public static final String TAG = "BitmapHelper";

    /**
     * Decode and sample down a bitmap from a byte array.
     */
    public static Bitmap decodeSampledBitmap(byte[] array, int reqWidth, int reqHeight) {
        // First decode only the bounds to figure out the size.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(array, 0, array.length, options);

        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
        // height and width larger than the requested height and width
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode the image with inSampleSize set.
        options.inJustDecodeBounds = false;
        // The array must be non-null; it is decoded twice, once for bounds and once for pixels.
        return BitmapFactory.decodeByteArray(array, 0, array.length, options);
    }

    /**
     * Loads a resource bitmap from the application resources and attempts to sample it down to the
     * width/height provided if the resource is too big. The sampled bitmap is cached so later
     * calls can load it from the cache.
     *
     * @param res       The application resources.
     * @param resId     The the resource id to load.
     * @param reqWidth  The requested width it must be sampled down to.
     * @param reqHeight The requested height it must be sampled down to.
     * @return The bitmap object after load, sample down and cached.
     */
    public static @Nullable
    Bitmap loadResourceBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        try {
            // Locale.US keeps ASCII digits whatever the device locale. Example: 100x50 for
            // resource 7 gives "100-50-7", so one resource at two sizes is cached twice.
            String key = String.format(Locale.US, "%d-%d-%d", reqWidth, reqHeight, resId);

            // Load from cache if it has already been sampled down
            ImageCache2 cache = ImageCache2.getInstance();
            Bitmap bitmap = cache.getBitmap(key);
            if (bitmap != null) return bitmap;

            // First decode and sample the bitmap contents
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeResource(res, resId, options);

            // Cache the bitmap
            cache.putBitmap(key, bitmap);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is caught; the caller gets null instead of the error.
            Logger.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Figures out the "sample size" of a BitmapFactory options instance.
     *
     * @param options   The options of the decoded bitmap's metadata.
     * @param reqWidth  The requested width we are attempting to sample down to.
     * @param reqHeight The requested height we are attempting to sample down to.
     * @return The inSampleSize to use when re-decoding the bitmap.
     * @see android.graphics.BitmapFactory.Options#inSampleSize
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Reads outHeight and outWidth, so options must come from a bounds-only decode first.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within both requested bounds keep 1, meaning no downsampling.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                // Example: 4000x3000 with 500x500 requested halves to 2000 and 1500; 1 becomes 2,
                // then 4, then 1500/4 = 375 < 500 stops. Result 4 decodes to 1000x750, both still
                // at least 500.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
