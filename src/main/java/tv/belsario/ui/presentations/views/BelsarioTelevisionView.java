package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import tv.belsario.R;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * A television picture: the TV icon, a poster shown on its screen and a spinner while the TV
 * is being connected or powered on.
 */
public class BelsarioTelevisionView extends FrameLayout {

    /** What the picture shows about the connection to the TV. */
    public enum UiState {
        DEFAULT,
        CONNECTING_TO_DEVICE,
        POWERING_ON_DEVICE,
        CONNECTED
    }

    public final BelsarioImageView televisionImageView;
    public final BelsarioImageView posterImageView;
    public final ProgressBar progressBar;
    public UiState uiState = UiState.DEFAULT;
    public Bitmap posterBitmap;

    public BelsarioTelevisionView(Context context) {
        this(context, null);
    }

    public BelsarioTelevisionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BelsarioTelevisionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        televisionImageView = new BelsarioImageView(context);
        televisionImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        televisionImageView.setAdjustViewBounds(true);
        televisionImageView.setImageResource(R.drawable.vzb_ic_vga);
        addView(televisionImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        posterImageView = new BelsarioImageView(context);
        posterImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        posterImageView.setVisibility(GONE);
        int inset = getResources().getDimensionPixelSize(R.dimen.vzb_television_screen_inset);
        LayoutParams posterParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        posterParams.setMargins(inset, inset, inset, inset);
        addView(posterImageView, posterParams);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTelevisionIcon(Drawable icon) {
        televisionImageView.setImageDrawable(icon);
    }

    /**
     * Loads the poster at url for the TV's screen; callback gets true once it is ready to be
     * shown with {@link #e()}, or the error.
     */
    public void a(String url, final ICommandCallback<Boolean> callback) {
        posterImageView.a(url, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                posterBitmap = bitmap;
                posterImageView.setImageBitmap(bitmap);
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /** Shows the loaded poster on the TV's screen. */
    public void e() {
        if (posterBitmap != null) {
            posterImageView.setVisibility(VISIBLE);
        }
    }

    public void setUiState(UiState state) {
        uiState = state == null ? UiState.DEFAULT : state;
        boolean busy = uiState == UiState.CONNECTING_TO_DEVICE || uiState == UiState.POWERING_ON_DEVICE;
        progressBar.setVisibility(busy ? VISIBLE : GONE);
        // While busy the poster is dimmed under the spinner.
        posterImageView.setAlpha(busy ? 0.4f : 1f);
    }

    public UiState getUiState() {
        return uiState;
    }
}
