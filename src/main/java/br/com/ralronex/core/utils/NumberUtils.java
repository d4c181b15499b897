/*
 * Holds a single static check that is true only for an int strictly above zero, so zero and
 * negatives give false.
 */
package br.com.ralronex.core.utils;

public final class NumberUtils {

  private NumberUtils() {
  }

  public static boolean isBiggerThanZero(int number) {
    return number > 0;
  }

}
