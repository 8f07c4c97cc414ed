/*
 * The states an activity's lifecycle passes through, lowest first, so that order compares them.
 */
package unnamed;

public enum LifecycleState {
    DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
}
