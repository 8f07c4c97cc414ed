/*
 * Back navigation through a real back key, the back callback and lifecycle tracking as the
 * activity's lifecycle is driven, and what pause and destroy do.
 */
package com.calvitix.barberias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.BackCallback;
import unnamed.BackStack;
import unnamed.LifecycleState;

@RunWith(RobolectricTestRunner.class)
public class BackLifecycleTest {

    /**
     * Sends a full down and up pair because the platform's Activity acts on the back key at key
     * up, so a lone down event would not reach the back handling these tests check.
     */
    private static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backLeavesFullscreenThenGoesBackThenFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening a custom view through the chrome client and allowing history gives the first
        // press two things it could do; the test expects it to leave fullscreen and leave history
        // untouched.
        shadowOf(activity.web).getWebChromeClient().onShowCustomView(new View(activity), () -> {});
        shadowOf(activity.web).setCanGoBack(true);
        pressBack(activity);
        assertNull(activity.customView);
        assertEquals(View.GONE, activity.fullscreenContainer.getVisibility());
        assertEquals(0, shadowOf(activity.web).getGoBackInvocations());
        // With fullscreen gone, the next press goes back once in the WebView but keeps the
        // activity open.
        pressBack(activity);
        assertEquals(1, shadowOf(activity.web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(activity.web).setCanGoBack(false);
        // With no history left, the press falls through to finishing the activity.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callbackAndLifecycleFollowTheActivity() {
        // Only create() runs here, so the back callback can be seen disabled before start, and the
        // observer added below sees nothing earlier than STARTED.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        BackStack backStack = activity.componentProvider.get().getComponent().backStack;
        BackCallback callback = backStack.queue.callbacks.getFirst();
        List<LifecycleState> states = new ArrayList<>();
        activity.lifecycleRegistry.addObserver(() -> states.add(activity.lifecycleRegistry.state));
        assertFalse(callback.enabled);
        controller.start();
        assertTrue(callback.enabled);
        // Stopping disables the callback again, so it is enabled only between start and stop.
        controller.resume().pause().stop();
        assertFalse(callback.enabled);
        // The tracked state is already CREATED after saveInstanceState, before stop. The following
        // stop sets CREATED again, and setCurrentState returns early on an equal state. That is
        // why the expected list holds a single CREATED for this cycle.
        controller.start().resume().pause().saveInstanceState(new Bundle());
        assertEquals(LifecycleState.CREATED, activity.lifecycleRegistry.state);
        controller.stop().destroy();
        assertEquals(List.of(LifecycleState.STARTED, LifecycleState.RESUMED, LifecycleState.STARTED,
                LifecycleState.CREATED, LifecycleState.STARTED, LifecycleState.RESUMED, LifecycleState.STARTED,
                LifecycleState.CREATED, LifecycleState.DESTROYED), states);
        // After destroy, every registration is undone: the back stack and its queue are empty, the
        // callback has no dispatcher, and its owner holds no closeables.
        assertTrue(backStack.registered.isEmpty());
        assertTrue(backStack.queue.callbacks.isEmpty());
        assertNull(callback.dispatcher);
        assertTrue(callback.owner.closeables.isEmpty());
    }

    @Test
    public void lifecycleStateIsSetOnTheMainThreadOnly() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // A plain thread has no Looper, so Looper.myLooper() differs from the main looper and
        // enforceMainThread throws before state is assigned.
        Thread thread = new Thread(() -> {
            try {
                activity.lifecycleRegistry.setCurrentState(LifecycleState.CREATED);
            } catch (Throwable e) {
                failure.set(e);
            }
        });
        thread.start();
        thread.join();
        assertTrue(failure.get() instanceof IllegalStateException);
        // setup() left the activity RESUMED, and the failed call leaves that unchanged.
        assertEquals(LifecycleState.RESUMED, activity.lifecycleRegistry.state);
    }

    @Test
    public void destroyAnswersThePendingChooserAndDestroysTheWebView() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        List<Object> answers = new ArrayList<>();
        // A pending chooser callback is set by hand. The test expects destroy to answer it exactly
        // once with null, clear the field, and destroy the WebView.
        activity.filePathCallback = (ValueCallback<Object>) answers::add;
        controller.pause().stop().destroy();
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        assertNull(activity.filePathCallback);
        assertTrue(shadowOf(activity.web).wasDestroyCalled());
    }
}
