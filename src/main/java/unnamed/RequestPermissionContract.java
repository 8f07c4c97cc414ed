/*
 * The answer to the notification permission request: either way there is nothing more to do, the
 * news job posts only what the system lets it.
 */
package unnamed;

import java.util.function.Consumer;

public final class RequestPermissionContract implements Consumer<Object> {
    @Override
    public void accept(Object granted) {}
}
