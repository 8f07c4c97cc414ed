/*
 * Thrown where a switch meets a value none of its branches expects.
 */
package unnamed;

public final class UnexpectedBranchException extends RuntimeException {}
