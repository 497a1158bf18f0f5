package tv.belsario.example;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioOptions;
import tv.belsario.api.uiConfig.UIConfiguration;
import tv.belsario.api.uiConfig.cardConfig.smartHelp.GuidedSmartInstallCardConfiguration;
import tv.belsario.api.uiConfig.cardConfig.smartHelp.MultiDeviceSmartInstallCardConfiguration;
import tv.belsario.api.uiConfig.cardConfig.smartHelp.SmartInstallCardConfiguration;
import tv.belsario.api.IAuthenticationAdapter;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * The example host app: starts the SDK with its catalogue's adapter when the process starts.
 */
public class ExampleApplication extends Application {

    /** The app id the backend knows this host by. */
    public static final String APP_ID = "belsario-example";

    public final SampleVideos videos = new SampleVideos();

    /** The signed-in viewer (null: nobody signed in), and whether the SDK asked for a sign-in. */
    public volatile String user;
    public volatile boolean signInAsked;

    /** The app id this build starts the SDK with (a tester's build names the backend's test app id). */
    protected String appId() {
        return APP_ID;
    }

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
        sdk.setAuthenticationAdapter(new IAuthenticationAdapter() {
            @Override
            public Object getUserAuthenticationStatus() {
                return user;
            }

            @Override
            public void startUserAuthentication(Activity activity) {
                // The host's sign-in form: the "Sign in" button of its screen
                signInAsked = true;
                Log.i(SampleVideos.TAG, "Sign-in asked");
            }
        });
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("host_app", "example").put("catalogue_size", SampleVideos.VIDEOS.size());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        sdk.init(this, appId(), videos, new BelsarioOptions.Builder()
                .enableProduction(false)
                .setCustomMetricsAttributes(attributes)
                .build());
        setCardTexts();
    }

    /** The Smart Help install cards' texts come from the host (again after each setUiConfig). */
    public void setCardTexts() {
        UIConfiguration cards = BelsarioContext.getInstance().getUIConfiguration();
        cards.setConfiguration(new SmartInstallCardConfiguration("Get the app on your TV",
                "Install it once to play our videos on the big screen.", "Install"));
        cards.setConfiguration(new GuidedSmartInstallCardConfiguration("Install the app on your TV",
                "Follow the steps with your TV remote.", "Done"));
        cards.setConfiguration(new MultiDeviceSmartInstallCardConfiguration("Pick a TV to install the app on",
                "These TVs don't have the app yet."));
    }

    /** The viewer signs in; the SDK resumes the flow that asked for it. */
    public void signIn(Activity activity, String name) {
        user = name;
        signInAsked = false;
        BelsarioContext.getInstance().onUserAuthCompleted(activity, true);
    }
}
