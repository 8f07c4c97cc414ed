/*
 * Makes a BaseActivity's lifecycleRegistry follow the activity: installed from onCreate, it marks
 * it CREATED, then follows start, resume, pause, stop and destroy through the application's
 * activity callbacks.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registers itself with the Application, which reports every activity, and forwards only the
 * events of its own activity to that activity's tracker. Start and resume raise the state, pause
 * and stop lower it again, and destroy sets DESTROYED and unregisters.
 */
public final class ActivityHooks implements Application.ActivityLifecycleCallbacks {
    private final Activity activity;
    private final LifecycleTracker tracker;

    private ActivityHooks(Activity activity) {
        this.activity = activity;
        // Throws ClassCastException unless the activity is a BaseActivity.
        this.tracker = ((BaseActivity) activity).lifecycleRegistry;
    }

    public static void install(Activity activity) {
        ActivityHooks hooks = new ActivityHooks(activity);
        // The state is set to CREATED right away because callbacks registered during onCreate do
        // not see that activity's creation.
        hooks.tracker.setCurrentState(LifecycleState.CREATED);
        activity.getApplication().registerActivityLifecycleCallbacks(hooks);
    }

    private void follow(Activity changed, LifecycleState state) {
        // Events from other activities are ignored.
        if (changed == activity) tracker.setCurrentState(state);
    }

    @Override
    public void onActivityCreated(Activity changed, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity changed) {
        follow(changed, LifecycleState.STARTED);
    }

    @Override
    public void onActivityResumed(Activity changed) {
        follow(changed, LifecycleState.RESUMED);
    }

    @Override
    public void onActivityPaused(Activity changed) {
        // Pause and stop walk back one state each, mirroring start and resume.
        follow(changed, LifecycleState.STARTED);
    }

    @Override
    public void onActivityStopped(Activity changed) {
        follow(changed, LifecycleState.CREATED);
    }

    @Override
    public void onActivitySaveInstanceState(Activity changed, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity changed) {
        if (changed != activity) return;
        tracker.setCurrentState(LifecycleState.DESTROYED);
        // Unregistering on destroy keeps the Application from holding the finished activity.
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }
}
