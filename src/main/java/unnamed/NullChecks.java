/*
 * The failure for a view field read before onCreate set it, and the cached lookup of the action
 * bar's onMenuKeyEvent method that BaseActivity makes once.
 */
package unnamed;

import java.lang.reflect.Method;

public final class NullChecks {
    public static boolean reflectionChecked;
    public static Method onMenuKeyEventMethod;

    public static void throwNotInitialized(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }
}
