package tv.belsario.example;

import android.app.Application;
import android.util.Log;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioOptions;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * The example host app: starts the SDK with its catalogue's adapter when the process starts.
 */
public class ExampleApplication extends Application {

    /** The app id the backend knows this host by. */
    public static final String APP_ID = "belsario-example";

    public final SampleVideos videos = new SampleVideos();

    @Override
    public void onCreate() {
        super.onCreate();
        BelsarioContext sdk = BelsarioContext.getInstance();
        sdk.enableVerboseLogging();
        sdk.addListener(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean enabled) {
                Log.i(SampleVideos.TAG, "Casting available");
            }

            @Override
            public void onFailure(BelsarioError error) {
                Log.i(SampleVideos.TAG, "Casting unavailable: " + error);
            }
        });
        sdk.init(this, APP_ID, videos, new BelsarioOptions.Builder()
                .enableProduction(false)
                .build());
    }
}
