/*
 * Reading a whole answer, closing a reader without losing the failure that ended its use, and the
 * capacity a hash set needs for a number of elements.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

public final class IoUtils {
    public static String readText(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[8192];
        for (int n; (n = reader.read(buffer)) >= 0; ) {
            text.append(buffer, 0, n);
        }
        return text.toString();
    }

    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }

    public static int mapCapacity(int expectedSize) {
        if (expectedSize < 3) return expectedSize + 1;
        if (expectedSize < (1 << 30)) return (int) (expectedSize / 0.75f + 1.0f);
        return Integer.MAX_VALUE;
    }
}
