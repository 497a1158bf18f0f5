// Stand-in for Google Play services' common.images.WebImage (not served here): an image URL
// with its size.
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {
    private final Uri url;
    private final int width, height;

    public WebImage(Uri url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public Uri getUrl() { return url; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    @Override public String toString() { return "WebImage{" + url + " " + width + "x" + height + "}"; }
}
