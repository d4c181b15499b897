/*
 * Checks DateUtils: the bounds of a month, including a leap February and invalid input; conversion
 * between ISO and Brazilian dates; Portuguese month names; Brazilian formatting that gives an
 * empty string for null; and an isBetween that includes both ends.
 */
package br.com.ralronex.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;

import org.junit.jupiter.api.Test;

class DateUtilsTest {

  @Test
  void givesTheFirstAndLastDayOfAMonth() {
    assertEquals(LocalDate.of(2024, 2, 1), DateUtils.firstDayOfMonth(2, 2024));
    // A leap year makes February end on day 29.
    assertEquals(LocalDate.of(2024, 2, 29), DateUtils.lastDayOfMonth(2, 2024));
    assertEquals(LocalDate.of(2026, 3, 1), DateUtils.firstDayOfMonth(LocalDate.of(2026, 3, 17)));
    // Month 0 or year 0 gives null rather than an exception.
    assertNull(DateUtils.firstDayOfMonth(0, 2024));
    assertNull(DateUtils.lastDayOfMonth(2, 0));
  }

  @Test
  void convertsIsoAndBrazilianDates() {
    assertEquals("2026-03-10", DateUtils.dateBRToISO("10/03/2026"));
    // Text already in ISO form passes through unchanged.
    assertEquals("2026-03-10", DateUtils.dateBRToISO("2026-03-10"));
    // The date is taken in São Paulo time, so 23:30 at -03:00 stays on the same day and equals
    // that day's midnight.
    assertEquals(DateUtils.getDateFrom(2026, 3, 10), DateUtils.dateFromISO("2026-03-10T23:30:00-03:00"));
    assertEquals(LocalDate.of(2026, 3, 10), DateUtils.toLocalDate(DateUtils.parseDate("2026-03-10")));
  }

  @Test
  void namesMonthsInPortuguese() {
    assertEquals("Mar\u00e7o", DateUtils.getMonthName(3));
    // A month outside 1 to 12, or null, gives an empty string.
    assertEquals("", DateUtils.getMonthName(13));
    assertEquals("", DateUtils.getMonthName(null));
    // Gives a lower-case three-letter month, a slash, and the year.
    assertEquals("mar/2026", DateUtils.formatDateMouthYearBr(LocalDate.of(2026, 3, 10)));
  }

  @Test
  void formatsDatesAndGivesEmptyForNull() {
    assertEquals("10/03/2026", DateUtils.formatDateBr(LocalDate.of(2026, 3, 10)));
    assertEquals("10/03/2026 08:05:09", DateUtils.formatDateTimeBr(LocalDateTime.of(2026, 3, 10, 8, 5, 9)));
    // The cast selects the Date overload, which also gives an empty string for null.
    assertEquals("", DateUtils.formatDateBr((Date) null));
    assertEquals("", DateUtils.formatDateTimeBr(null));
  }

  @Test
  void isBetweenIncludesBothEnds() {
    var start = LocalDate.of(2026, 3, 1);
    var end = LocalDate.of(2026, 3, 31);

    // Both the start and the end count as inside; the day after the end does not.
    assertTrue(DateUtils.isBetween(start, start, end));
    assertTrue(DateUtils.isBetween(end, start, end));
    assertFalse(DateUtils.isBetween(LocalDate.of(2026, 4, 1), start, end));
  }
}
