package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * The SDK's image view; it can also load its picture from a URL.
 */
public class BelsarioImageView extends AppCompatImageView {

    public BelsarioImageView(Context context) {
        this(context, null);
    }

    public BelsarioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BelsarioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the image at url in the background and hands the bitmap to callback on the main
     * thread; the caller decides whether to show it.
     */
    public void a(String url, ICommandCallback<Bitmap> callback) {
        ImageUrlLoader.load(url, callback);
    }

    /**
     * Loads the image at url and shows it once loaded; a failed load leaves the view as it is.
     */
    public void setImageUrl(String url) {
        a(url, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(BelsarioError error) {
            }
        });
    }
}
