/*
 * The shared empty set.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class EmptyCollections {
    public static final Set SET = Collections.emptySet();
}
