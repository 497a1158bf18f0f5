/*
 * Fetches a bitmap for a URL and reports it through a callback exactly once per call. An empty URL
 * or a cache hit is answered at once on the calling thread, before load returns. Otherwise the
 * download and decoding run in the background, a decoded bitmap is stored in the shared cache, and
 * success or failure is posted to the UI thread.
 */
package tv.belsario.ui.presentations.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.yourcompany.internal.ImageCache2;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * Loads an image URL into a bitmap off the main thread, through the shared ImageCache2, and
 * answers on the main thread. Used by the views that show posters.
 */
public final class ImageUrlLoader {

    /**
     * Applied separately to connecting and to each read, so one load can take longer than 15
     * seconds in total.
     */
    static final int TIMEOUT_MS = 15000;

    private ImageUrlLoader() {
    }

    public static void load(final String url, final ICommandCallback<Bitmap> callback) {
        // Null and empty URLs fail straight away, without a cache lookup or any network access.
        if (TextUtils.isEmpty(url)) {
            callback.onFailure(BelsarioError.newError("No image URL"));
            return;
        }
        // A cache hit calls back synchronously, so callers must be ready for the callback before
        // load returns.
        Bitmap cached = ImageCache2.getInstance().getBitmap(url);
        if (cached != null) {
            callback.onSuccess(cached);
            return;
        }
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String message = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    try (InputStream in = connection.getInputStream()) {
                        // decodeStream returns null, rather than throwing, when the bytes are not
                        // a decodable image; that case is reported just below.
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    if (bitmap == null) {
                        message = "Not an image: " + url;
                    } else {
                        // Only decoded bitmaps are cached, so a failed URL is fetched again on the
                        // next call.
                        ImageCache2.getInstance().putBitmap(url, bitmap);
                    }
                } catch (Exception e) {
                    // Catches every exception from the URL, the connection and the stream, putting
                    // the URL and the exception's message in the error.
                    message = "Error loading " + url + ": " + e.getMessage();
                } finally {
                    // The connection is released on every path, success or failure.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Copied into final locals so the UI-thread runnable can capture them.
                final Bitmap result = bitmap;
                final String error = message;
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // A message is set on every path that leaves the bitmap null, so a failure
                        // always carries an error text.
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(BelsarioError.newError(error));
                        }
                    }
                });
            }
        });
    }
}
