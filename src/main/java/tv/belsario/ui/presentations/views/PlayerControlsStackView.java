/*
 * Stacks the device being cast to, a seek bar and a row of playback buttons. Position changes from
 * the seek bar are relayed to whichever position listener is set. setVideoStatus pushes each
 * status message into both the button row and the seek bar to keep them in step.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.yourcompany.internal.Device;
import com.yourcompany.internal.VideoControlSeekBarV3;

import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.views.controls.OnVideoControlButtonClickListener;
import tv.belsario.ui.presentations.views.position.OnVideoPositionChangeListener;

/**
 * The player card's controls: the TV being cast to (tap for details), the seek bar and the
 * buttons, kept in step with the TV's video status.
 */
public class PlayerControlsStackView extends LinearLayout {

    public final DeviceInfoView deviceInfoView;
    public final VideoControlSeekBarV3 seekBar;
    /**
     * Package-private; its button listener is assigned directly on the field rather than through a
     * setter.
     */
    final VideoControlsRow controls;
    public OnVideoPositionChangeListener positionListener;

    public PlayerControlsStackView(Context context) {
        this(context, null);
    }

    public PlayerControlsStackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerControlsStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        deviceInfoView = new DeviceInfoView(context);
        deviceInfoView.setClickable(true);
        addView(deviceInfoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar = new VideoControlSeekBarV3(context);
        // The relay reads positionListener on each change, so a listener set later still takes
        // effect, and changes made while none is set are dropped.
        seekBar.setOnVideoPositionChangeListener(new VideoControlSeekBarV3.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(long pos) {
                if (positionListener != null) {
                    positionListener.onPositionChanged(pos);
                }
            }
        });
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        controls = new VideoControlsRow(context);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnDeviceInfoClickListener(View.OnClickListener listener) {
        deviceInfoView.setOnClickListener(listener);
    }

    public void setOnVideoControlButtonClickListener(OnVideoControlButtonClickListener listener) {
        // Stored straight on the row's field, replacing any earlier button listener.
        controls.listener = listener;
    }

    public void setOnVideoPositionChangeListener(OnVideoPositionChangeListener listener) {
        positionListener = listener;
    }

    public void setDevice(Device device) {
        deviceInfoView.setDevice(device);
    }

    public void setVideoStatus(VideoStatusMessage message) {
        // Only the exact status "PLAYING" shows the playing state; any other status, null
        // included, shows the stopped state.
        controls.setPlaying("PLAYING".equals(message.getVideoStatus()));
        // The seek bar gets the whole message and takes position and duration from it itself.
        seekBar.onVideoStatus(message);
    }
}
