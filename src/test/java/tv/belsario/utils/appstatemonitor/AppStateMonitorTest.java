/*
 * Checks that AppStateMonitor counts the app as in the foreground while at least one activity is
 * started, reporting fg once and bg once across a switch between activities.
 */
package tv.belsario.utils.appstatemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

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
    public void foregroundWhileAnyActivityIsStarted() {
        AppStateMonitor monitor = new AppStateMonitor();
        monitor.init((Application) RuntimeEnvironment.getApplication());
        final List<String> events = new ArrayList<>();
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
        assertTrue(monitor.isAppInForeground());
        // Moving from one activity to another is no change of app state.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        // The second activity starts before the first stops, so the count of started activities
        // never reaches zero here and no bg is sent.
        first.stop();
        assertEquals(List.of("fg"), events);

        // Stopping the last started activity sends the app to the background.
        second.stop();
        assertFalse(monitor.isAppInForeground());
        assertEquals(List.of("fg", "bg"), events);
    }
}
