/*
 * Converts a username to uppercase for display and to lowercase for storage, using Locale.ROOT
 * case rules and passing null through.
 */
package br.com.ralronex.core.utils;

import java.util.Locale;

public final class CpfCnpjUsername {

  private CpfCnpjUsername() {
  }

  public static String toDisplay(String value) {
    return value == null ? null : value.toUpperCase(Locale.ROOT);
  }

  public static String toStorage(String value) {
    return value == null ? null : value.toLowerCase(Locale.ROOT);
  }

}
