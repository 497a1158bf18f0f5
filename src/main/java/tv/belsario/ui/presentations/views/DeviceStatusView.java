/*
 * Shows the current device, a line of connection state and a disconnect button, stacked
 * vertically. setState and setIsPlayingVideo each store their value and then rebuild the state
 * line from both stored values, so they may be called in either order. The disconnect button's
 * listener and enabled state are passed straight through to it.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.yourcompany.internal.Device;
import com.yourcompany.internal.DeviceConnectionManager;

import java.util.Locale;

import tv.belsario.R;

/**
 * The current TV, its connection state (and whether a video plays on it) and a disconnect
 * button.
 */
public class DeviceStatusView extends LinearLayout {

    public final DeviceInfoView deviceInfoView;
    public final BelsarioTextView stateTextView;
    public final BelsarioButton disconnectButton;
    /**
     * Null until setState is called, and a null state contributes no text to the state line.
     */
    public DeviceConnectionManager.ConnectionState state;
    public boolean playingVideo;

    public DeviceStatusView(Context context) {
        this(context, null);
    }

    public DeviceStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        deviceInfoView = new DeviceInfoView(context);
        addView(deviceInfoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        stateTextView = new BelsarioTextView(context, null, R.attr.vzb_headerSubTitleStyle);
        addView(stateTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        disconnectButton = new BelsarioButton(context);
        disconnectButton.setText(R.string.vzb_disconnect);
        addView(disconnectButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDevice(Device device) {
        deviceInfoView.setDevice(device);
    }

    public void setState(DeviceConnectionManager.ConnectionState state) {
        this.state = state;
        updateStateText();
    }

    public void setIsPlayingVideo(boolean playingVideo) {
        this.playingVideo = playingVideo;
        updateStateText();
    }

    public void setOnDisconnectionButtonClickListener(View.OnClickListener listener) {
        disconnectButton.setOnClickListener(listener);
    }

    public void setDisconnectionButtonEnabled(boolean enabled) {
        disconnectButton.setEnabled(enabled);
    }

    /** e.g. SCREEN_CONNECTED reads "Screen connected", followed by the playing note. */
    public final void updateStateText() {
        // Covers the other cases: a null state while playing shows only the playing string, a null
        // state while not playing empties the line, and a state while not playing shows just the
        // state words.
        String text = "";
        if (state != null) {
            // Lower-casing with Locale.US keeps the words the same whatever the device's language;
            // an enum constant's name is never empty, so charAt(0) always finds a letter.
            String name = state.name().replace('_', ' ').toLowerCase(Locale.US);
            text = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        }
        if (playingVideo) {
            String playing = getResources().getString(R.string.vzb_device_status_playing);
            text = text.isEmpty() ? playing : text + " · " + playing;
        }
        stateTextView.setText(text);
    }
}
