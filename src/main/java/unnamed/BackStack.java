/*
 * The registered back callbacks: a back press goes to the first enabled one in the queue, or to
 * the default action when none is enabled.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public final class BackStack {
    public final Set<BackCallback> registered = new HashSet<>();
    public final CallbackQueue queue = new CallbackQueue();
    private final Runnable defaultAction;

    public BackStack(Runnable defaultAction) {
        this.defaultAction = defaultAction;
    }

    public void onBackPressed() {
        BackCallback active = queue.active;
        if (active != null) {
            active.handleOnBackPressed();
        } else {
            defaultAction.run();
        }
    }

    public void unregister(BackCallback callback) {
        if (!registered.remove(callback)) return;
        queue.callbacks.remove(callback);
        callback.dispatcher = null;
        queue.refresh();
    }
}
