package tv.belsario.utils.appstatemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStateMonitorTest {

    @Test
    public void foregroundOnFirstStartedActivityAndBackgroundOnLastStopped() {
        final List<String> events = new ArrayList<>();
        AppStateMonitor monitor = new AppStateMonitor();
        monitor.init(RuntimeEnvironment.getApplication());
        monitor.addListener(new AppStateListener() {
            @Override
            public void onForeground() {
                events.add("fg");
            }

            @Override
            public void onBackground() {
                events.add("bg");
            }
        });

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        first.stop();
        second.stop();

        assertEquals(List.of("fg", "bg"), events);
        assertFalse(monitor.isAppInForeground());
    }
}
