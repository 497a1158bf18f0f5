package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.appcompat.content.res.AppCompatResources;

import tv.belsario.R;

/**
 * A television with a phone beside it: the phone shows the host app's icon, and in the casting
 * state a cast mark sits between the two.
 */
public class BelsarioTVBundle extends BelsarioTelevisionView {

    public final BelsarioImageView phoneImageView;
    public final BelsarioImageView castImageView;
    public boolean casting;

    public BelsarioTVBundle(Context context) {
        this(context, null);
    }

    public BelsarioTVBundle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BelsarioTVBundle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int size = getResources().getDimensionPixelSize(R.dimen.vzb_tv_bundle_phone_size);
        phoneImageView = new BelsarioImageView(context);
        phoneImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(phoneImageView, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.START));

        castImageView = new BelsarioImageView(context);
        castImageView.setImageResource(R.drawable.vzb_ic_media_route_off_mono_dark);
        castImageView.setVisibility(GONE);
        addView(castImageView, new LayoutParams(size / 2, size / 2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setPhoneIcon(Drawable icon) {
        phoneImageView.setImageDrawable(icon);
    }

    /** Shows the drawable the theme attribute attr names (e.g. the host app's icon). */
    public void setPhoneIcon(@AttrRes int attr) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[]{attr});
        int resId = a.getResourceId(0, 0);
        a.recycle();
        if (resId != 0) {
            setPhoneIcon(AppCompatResources.getDrawable(getContext(), resId));
        }
    }

    /** Shows the phone casting to the TV. */
    public void showCastingState() {
        casting = true;
        castImageView.setVisibility(VISIBLE);
        e();
    }
}
