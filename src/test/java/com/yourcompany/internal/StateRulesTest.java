/*
 * Exercises the state tree with two small states: Parent, a ResumableSession that records each
 * state a child hands up, and Listening, a BaseState that counts one local broadcast while its
 * receivers are registered. One test checks that createChild maps a requested class to a concrete
 * state according to the workflow type given to UiConfigManager.initialize. The other drives one
 * child through finish and a second through failure. It checks the parent's sub-state after each
 * step and checks that broadcasts stop reaching a child that has ended.
 */
package com.yourcompany.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.LayoutsConfig;

/** The state machine's rules: children by class through the workflow's mapper, ends go to the parent. */
@RunWith(RobolectricTestRunner.class)
public class StateRulesTest {

    /** A parent that records what its children hand up. */
    public static class Parent extends ResumableSession {
        /**
         * Each state handed up, in order, with the string none recorded for a null next state.
         */
        final List<Object> handedUp = new ArrayList<>();

        public Parent() {
            // Built with a null parent, so it is the root of the tree under test.
            super(null);
        }

        @Override
        public boolean checkChildFinished(StateNode next) {
            handedUp.add(next == null ? "none" : next);
            return true;
        }
    }

    /** A child that listens to one broadcast while it runs. */
    public static class Listening extends BaseState {
        /**
         * Broadcasts heard while running; it stays unchanged once the child's receivers have
         * ended.
         */
        int heard;

        public Listening(StateNode parent) {
            super(parent);
        }

        @Override
        public void registerReceivers() {
            // The super call runs first, so whatever the base state registers is kept alongside
            // this receiver.
            super.registerReceivers();
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    heard++;
                }
            }, new IntentFilter("test.PING"));
        }
    }

    /**
     * sendBroadcastSync delivers on the calling thread, so a count can be asserted right after it
     * without idling a looper.
     */
    private void ping() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcastSync(new Intent("test.PING"));
    }

    @Test
    public void childrenComeFromTheWorkflowsMapper() {
        // The mapper is read each time createChild runs, so re-initialising with another workflow
        // type below changes the class the same parent produces.
        UiConfigManager.initialize(new LayoutsConfig());
        Parent parent = new Parent();
        StateNode classic = parent.createChild(DevicePresenter.class);
        assertEquals(DeviceSelectionCard.class, classic.getClass());
        assertSame(parent, classic.parent);
        assertEquals(DefaultEntryPointManager.class, UiConfigManager.getWorkflowManager().createEntryPointManager().getClass());

        UiConfigManager.initialize(new LayoutsConfig().setWorkflowType(LayoutsConfig.WorkflowType.CHROMECAST));
        assertEquals(ChromecastDeviceSelectionCard.class, parent.createChild(DevicePresenter.class).getClass());
        assertEquals(DeepLinkFlow.class, UiConfigManager.getWorkflowManager().createEntryPointManager().getClass());
    }

    @Test
    public void finishHandsTheNextStateUpFailureFailsTheParentAndReceiversEnd() {
        // Set before any state starts, since the child registers a broadcast receiver while it
        // runs.
        BelsarioContext.getInstance().appContext = RuntimeEnvironment.getApplication();
        UiConfigManager.initialize(new LayoutsConfig());
        Parent parent = new Parent();
        parent.start();
        parent.startChild(Listening.class);
        Listening child = (Listening) parent.child;
        // Starting a child pauses the parent; finishing that child resumes the parent.
        assertEquals(LifecycleState.SubState.PAUSED, parent.subState);
        ping();
        assertEquals(1, child.heard);

        FinishedState next = new FinishedState(child);
        // Finishing hands next up to the parent as its first recorded entry and unregisters the
        // child's receiver, so the ping after it leaves heard at 1.
        child.onFinish(next);
        assertEquals(LifecycleState.SubState.RESUMED, parent.subState);
        assertSame(next, parent.handedUp.get(0));
        ping();
        assertEquals("receivers end with the state", 1, child.heard);

        parent.startChild(Listening.class);
        Listening failing = (Listening) parent.child;
        // Failure returns true, marks the parent FAILED, clears parent.child and ends the child's
        // receivers. Nothing is handed up, so handedUp keeps only the single entry from the
        // earlier finish.
        assertTrue(failing.onFailure());
        assertEquals(LifecycleState.SubState.FAILED, parent.subState);
        assertNull(parent.child);
        ping();
        assertEquals(0, failing.heard);
        assertEquals(1, parent.handedUp.size());
    }
}
