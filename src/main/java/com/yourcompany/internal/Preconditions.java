package com.yourcompany.internal;

/**
 * Static checks for arguments.
 */
public class Preconditions {
  /** Ensures that an object reference is not null.
   *
   * @param reference an object reference
   * @param errorMessage the exception message to use if the check fails
   * @throws NullPointerException if {@code reference} is null
   */
  public static void checkNotNull(Object reference, String errorMessage) {
    // errorMessage is used as given and is built even when the check passes, so callers pay for
    // any string concatenation.
    if (reference == null) {
      throw new NullPointerException(errorMessage);
    }
  }

  /**
   * Ensures the truth of an expression.
   *
   * @param expression a boolean expression
   * @param errorMessage the exception message to use if the check fails
   * @throws IllegalArgumentException if {@code expression} is false
   */
  public static void checkArgument(boolean expression, String errorMessage) {
    if (!expression) {
      throw new IllegalArgumentException(errorMessage);
    }
  }
}
