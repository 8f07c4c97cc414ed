/*
 * The charset the panel's answers are read in.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class AppCharsets {
    public static final Charset DEFAULT = StandardCharsets.UTF_8;
}
