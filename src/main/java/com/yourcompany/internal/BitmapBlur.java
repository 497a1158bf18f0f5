package com.yourcompany.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlur {

    // scale applied to the image before blurring
    public static final float DOWNSCALE_FACTOR = 0.4f;

    //blur strength, a value between 0 and 25 is required
    public static final float BLUR_RADIUS = 7.5f;

    /**
     * Returns a new, blurred bitmap at 40% size, for example 1000x500 becomes 400x200. Each side
     * must be at least 2 pixels: a 1-pixel side rounds to 0 and bitmap creation throws.
     */
    public static Bitmap blur(Context context, Bitmap source) {

        int width = Math.round(source.getWidth() * DOWNSCALE_FACTOR);
        int height = Math.round(source.getHeight() * DOWNSCALE_FACTOR);

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, width, height, false);

        Bitmap blurredBitmap = Bitmap.createBitmap(scaledBitmap);

        RenderScript renderScript = RenderScript.create(context);

        // Create an intrinsic gaussian blur script
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

        // Create memory allocations for bitmap data transfer
        Allocation inAlloc = Allocation.createFromBitmap(renderScript, scaledBitmap);
        Allocation outAlloc = Allocation.createFromBitmap(renderScript, blurredBitmap);

        // 7.5 lies inside the (0, 25] radius range that ScriptIntrinsicBlur accepts.
        blurScript.setRadius(BLUR_RADIUS);
        blurScript.setInput(inAlloc);
        blurScript.forEach(outAlloc);

        // Read output from the script back into the bitmap
        outAlloc.copyTo(blurredBitmap);

        inAlloc.destroy();
        outAlloc.destroy();
        blurScript.destroy();
        renderScript.destroy();

        return blurredBitmap;
    }
}
