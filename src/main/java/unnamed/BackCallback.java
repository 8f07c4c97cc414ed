/*
 * A back callback: while enabled and registered with a back stack (its dispatcher), back presses
 * run its link.
 */
package unnamed;

public final class BackCallback {
    public final BackDispatcher owner;
    public final BackHandlerLink link;
    public boolean enabled;
    public BackStack dispatcher;

    public BackCallback(BackDispatcher owner, BackHandlerLink link) {
        this.owner = owner;
        this.link = link;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (dispatcher != null) dispatcher.queue.refresh();
    }

    public void handleOnBackPressed() {
        link.run();
    }
}
