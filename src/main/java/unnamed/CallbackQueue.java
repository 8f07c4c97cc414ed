/*
 * The back callbacks in the order they are asked, newest first; refresh() finds the one that
 * takes the next back press.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Deque;

public final class CallbackQueue {
    public final Deque<BackCallback> callbacks = new ArrayDeque<>();
    public BackCallback active;

    public void refresh() {
        active = null;
        for (BackCallback callback : callbacks) {
            if (callback.enabled) {
                active = callback;
                return;
            }
        }
    }
}
