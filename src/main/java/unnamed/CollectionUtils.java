/*
 * The size to reserve for the elements of an Iterable: its size when it is a Collection, else 10.
 */
package unnamed;

import java.util.Collection;

public final class CollectionUtils {
    public static int collectionSize(Iterable<?> iterable) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : 10;
    }
}
