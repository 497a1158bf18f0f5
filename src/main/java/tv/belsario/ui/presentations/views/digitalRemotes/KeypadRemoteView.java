/*
 * Fills a three-column GridLayout with nine cells in call order, which makes a 3x3 pad: Back, Up,
 * Home, then Left, OK, Right, then a blank cell, Down, and another blank cell. Each key button
 * holds its CommandRequest in its click handler. On a tap it reads the current keycodeSender and
 * passes the key to sendCommand.
 */
package tv.belsario.ui.presentations.views.digitalRemotes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;

import com.yourcompany.internal.CommandRequest;
import com.yourcompany.internal.DeviceCommandRelay;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.BelsarioButton;

/**
 * An on-screen remote: a direction pad with OK, Back and Home, each key sent to the TV through
 * the keycode sender.
 */
public class KeypadRemoteView extends GridLayout {

    /**
     * Read at tap time, so it can be set or swapped after construction. While it is null, taps do
     * nothing.
     */
    public DeviceCommandRelay keycodeSender;

    public KeypadRemoteView(Context context) {
        this(context, null);
    }

    public KeypadRemoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeypadRemoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With three columns, each group of three addKey calls forms one row, so reordering the
        // calls moves keys on the pad.
        setColumnCount(3);
        // Row by row; null leaves the cell empty.
        addKey(R.string.vzb_remote_back, CommandRequest.KEY_CODE_BACK);
        addKey(R.string.vzb_remote_up, CommandRequest.KEY_CODE_UP);
        addKey(R.string.vzb_remote_home, CommandRequest.KEY_CODE_HOME);
        addKey(R.string.vzb_remote_left, CommandRequest.KEY_CODE_LEFT);
        addKey(R.string.vzb_remote_ok, CommandRequest.KEY_CODE_SELECT);
        addKey(R.string.vzb_remote_right, CommandRequest.KEY_CODE_RIGHT);
        // Blank cell that keeps Down centred in the bottom row.
        addKey(0, null);
        addKey(R.string.vzb_remote_down, CommandRequest.KEY_CODE_DOWN);
        addKey(0, null);
    }

    public void setKeycodeSender(DeviceCommandRelay sender) {
        keycodeSender = sender;
    }

    /**
     * A null key makes a blank cell, and its label is not read.
     */
    private void addKey(int label, final CommandRequest key) {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        // Each cell gets its own fresh params object, and FILL stretches the child over the whole
        // cell.
        params.setGravity(Gravity.FILL);
        if (key == null) {
            // An empty View still takes a grid cell, so the cells after it keep their positions.
            addView(new View(getContext()), params);
            return;
        }
        BelsarioButton button = new BelsarioButton(getContext());
        button.setText(label);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keycodeSender != null) {
                    keycodeSender.sendCommand(key, null);
                }
            }
        });
        addView(button, params);
    }
}
