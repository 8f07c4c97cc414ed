/*
 * Ties a back callback to the activity's lifecycle: enabled while started, disabled once stopped,
 * and on destroy unregistered from the back stack with every handle of its dispatcher closed.
 */
package unnamed;

public final class LifecycleBackObserver implements Runnable {
    public final BackCallback callback;
    public final ComponentProvider provider;
    public final LifecycleTracker lifecycle;

    public LifecycleBackObserver(BackCallback callback, ComponentProvider provider, LifecycleTracker lifecycle) {
        this.callback = callback;
        this.provider = provider;
        this.lifecycle = lifecycle;
    }

    @Override
    public void run() {
        LifecycleState state = lifecycle.state;
        if (state != LifecycleState.DESTROYED) {
            callback.setEnabled(state.compareTo(LifecycleState.STARTED) >= 0);
            return;
        }
        provider.getComponent().backStack.unregister(callback);
        try {
            for (AutoCloseable handle : callback.owner.closeables) {
                handle.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        callback.owner.closeables.clear();
    }
}
