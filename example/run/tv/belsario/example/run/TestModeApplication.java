package tv.belsario.example.run;

import tv.belsario.example.ExampleApplication;

/**
 * The example host as a tester builds it: the same app under the app id the backend serves with
 * test mode on, so the SDK runs its test devices and the sender test channel.
 */
public class TestModeApplication extends ExampleApplication {

    public static final String TEST_APP_ID = "belsario-test";

    @Override
    protected String appId() {
        return TEST_APP_ID;
    }
}
