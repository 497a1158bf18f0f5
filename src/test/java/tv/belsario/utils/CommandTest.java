/*
 * Checks Command's retries, timeout and cancel, and MetaCommand's time limit over an inner
 * command, with time driven by the paused Robolectric main Looper. Each test command either
 * answers at once from action or keeps the callback to answer later. A Recorder logs each outcome,
 * so the asserts catch a second or late callback. The raw ICommandCallback casts let one Recorder
 * of Object serve commands of String and Boolean.
 */
package tv.belsario.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {

    /** Fails the first failures runs, then succeeds; counts its runs. */
    static class Flaky extends Command<String> {
        int runs;
        final int failures;

        Flaky(int failures) {
            this.failures = failures;
        }

        @Override
        public void action(ICommandCallback<String> callback) {
            // runs counts from 1, so with failures = 2, runs 1 and 2 fail and run 3 answers "ok
            // after 3".
            runs++;
            if (runs <= failures) {
                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "run " + runs));
            } else {
                callback.onSuccess("ok after " + runs);
            }
        }
    }

    static class Recorder implements ICommandCallback<Object> {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSuccess(Object result) {
            calls.add("success:" + result);
        }

        @Override
        public void onFailure(BelsarioError error) {
            calls.add("failure:" + error.getError());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void retriesOnFailureUntilRetriesRunOut() {
        Flaky enough = new Flaky(2);
        Recorder r1 = new Recorder();
        // Two retries allow three runs in all: two failures, then the success. No Looper idling is
        // needed, because action answers at once.
        enough.setRetries(2).execute((ICommandCallback) r1);
        assertEquals(List.of("success:ok after 3"), r1.calls);

        Flaky tooFew = new Flaky(3);
        Recorder r2 = new Recorder();
        // Three failures outlast two retries: the command runs three times and reports only one
        // failure.
        tooFew.setRetries(2).execute((ICommandCallback) r2);
        assertEquals(3, tooFew.runs);
        assertEquals(List.of("failure:COMMAND_FAILED"), r2.calls);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void timeoutFailsOnceAndDropsLateAnswers() {
        final ICommandCallback[] pending = new ICommandCallback[1];
        Command<String> silent = new Command<String>() {
            @Override
            public void action(ICommandCallback<String> callback) {
                pending[0] = callback;
            }
        };
        Recorder r = new Recorder();
        silent.setTimeout(1000).execute((ICommandCallback) r);
        // Time moves only as the Looper is idled: at 999 ms the 1000 ms timeout has not fired, and
        // one more millisecond fires it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(List.of(), r.calls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("failure:EXCEEDED_TIMEOUT"), r.calls);
        // An answer that comes after the timeout must not reach the recorder a second time.
        pending[0].onSuccess("late");
        assertEquals(1, r.calls.size());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void metaCommandRetriesInnerTimeoutsWithinItsOwnLimit() {
        final int[] runs = new int[1];
        Command<Boolean> neverAnswers = new Command<Boolean>() {
            @Override
            public void action(ICommandCallback<Boolean> callback) {
                runs[0]++;
            }
        };
        // Each inner run times out after 500 ms, so within the meta command's 1200 ms it runs at
        // 0, 500 and 1000 ms. The third run's timeout, at 1500 ms, comes too late to count.
        neverAnswers.setTimeout(500);
        MetaCommand meta = new MetaCommand(neverAnswers);
        Recorder r = new Recorder();
        meta.setTimeout(1200).setRetries(100);
        meta.execute((ICommandCallback) r);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(3, runs[0]);
        // The outer timeout ends the whole command with one failure, although most of the 100
        // retries are left.
        assertEquals(List.of("failure:EXCEEDED_TIMEOUT"), r.calls);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void cancelSilencesTheCallback() {
        final ICommandCallback[] pending = new ICommandCallback[1];
        Command<String> cmd = new Command<String>() {
            @Override
            public void action(ICommandCallback<String> callback) {
                pending[0] = callback;
            }
        };
        Recorder r = new Recorder();
        cmd.setTimeout(1000).execute((ICommandCallback) r);
        // After cancel, neither the stored answer nor the 1000 ms timeout, which the 2000 ms of
        // idling passes, reaches the recorder.
        cmd.cancel();
        pending[0].onSuccess("after cancel");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(List.of(), r.calls);
    }
}
