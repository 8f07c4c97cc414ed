/*
 * Constants of the activity hooks.
 */
package unnamed;

public final class HookRegistry {
    public static final int DEFAULT = 0;
}
