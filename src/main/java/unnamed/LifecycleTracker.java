/*
 * Tracks an activity's lifecycle state and tells each observer when it changes. The state may be
 * set on the main thread only.
 */
package unnamed;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

public final class LifecycleTracker {
    public final Activity activity;
    public LifecycleState state = LifecycleState.INITIALIZED;
    private final CopyOnWriteArrayList<Runnable> observers = new CopyOnWriteArrayList<>();

    public LifecycleTracker(Activity activity) {
        this.activity = activity;
    }

    /** Observers read {@link #state} when they run. */
    public void addObserver(Runnable observer) {
        observers.add(observer);
    }

    public void removeObserver(Runnable observer) {
        observers.remove(observer);
    }

    public void enforceMainThread(String methodName) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Method " + methodName + " must be called on the main thread");
        }
    }

    public void setCurrentState(LifecycleState newState) {
        enforceMainThread("setCurrentState");
        if (state == newState) return;
        state = newState;
        for (Runnable observer : observers) {
            observer.run();
        }
    }
}
