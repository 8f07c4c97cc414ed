/*
 * Holds the activity's component state, its back stack.
 */
package unnamed;

public final class ComponentProvider {
    public final BackStack backStack;

    public ComponentProvider(Runnable defaultBackAction) {
        this.backStack = new BackStack(defaultBackAction);
    }

    public ComponentProvider getComponent() {
        return this;
    }
}
