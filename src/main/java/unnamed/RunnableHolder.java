/*
 * Holds a runnable for AppTask's kind 1, which runs it once and then clears it.
 */
package unnamed;

public final class RunnableHolder {
    public Runnable runnable;
}
