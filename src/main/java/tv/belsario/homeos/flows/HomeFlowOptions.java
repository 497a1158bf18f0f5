package tv.belsario.homeos.flows;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.homeos.discovery.HomeDevice;

/**
 * What a flow needs: the activity to show its cards in and, for SELECT_DEVICE, the device.
 */
public class HomeFlowOptions {

    @NonNull
    public final Context context;
    @Nullable
    public final HomeDevice device;

    public HomeFlowOptions(@NonNull Context context) {
        this(context, null);
    }

    public HomeFlowOptions(@NonNull Context context, @Nullable HomeDevice device) {
        this.context = context;
        this.device = device;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @Nullable
    public HomeDevice getDevice() {
        return device;
    }
}
