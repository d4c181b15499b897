package br.com.ralronex.core.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Objects;

public final class StringUtils {

  private StringUtils() {
  }

  /**
   * Formats a raw revision value for display by its data type. Other types, and null or blank
   * values, come back unchanged.
   */
  public static String formatValue(String value, String type) {

    if (Objects.isNull(value) || value.isBlank()) {
      return value;
    }

    if ("LocalDate".equals(type)) {
      return DateUtils.formatDateBr(LocalDate.parse(value));
    }

    if ("LocalDateTime".equals(type)) {
      return DateUtils.formatDateTimeBr(LocalDateTime.parse(value));
    }

    return value;
  }

}
