/*
 * String helpers.
 */
package unnamed;

public final class Strings {
    /** Drops every trailing occurrence of c. */
    public static String removeTrailing(String s, char c) {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == c) end--;
        return s.substring(0, end);
    }
}
