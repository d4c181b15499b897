/*
 * Converts between legacy Date and Calendar values, java.time types and text in Brazilian and ISO
 * patterns. It also builds month boundaries and inclusive range checks on LocalDate. dateFromISO,
 * getCurrentDate and getDateTimeFrom fix their instants in the São Paulo zone. fromLocalDate,
 * toLocalDate, atEndOfDay, parseDate and fromTimestamp use the JVM default zone, so the two groups
 * agree only when the default zone is São Paulo. The format and month-name methods return an empty
 * string for null, while the LocalDate builders return null.
 */
package br.com.ralronex.core.utils;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

public final class DateUtils {

  private static final int PRIMEIRO_DIA_DO_MES = 1;

  private DateUtils() {
  }

  public static final String PATTERN_BR = "dd/MM/yyyy";
  public static final String DATE_TIME_PATTERN_BR = "dd/MM/yyyy HH:mm:ss";
  public static final String PATTERN_DEFAULT = "yyyy-MM-dd";
  private static final ZoneId ZONE_ID_SAO_PAULO = ZoneId.of("America/Sao_Paulo");
  public static final TimeZone TIMEZONE_SAO_PAULO = TimeZone.getTimeZone(ZONE_ID_SAO_PAULO);
  /**
   * Portuguese (Brazil) locale used for short and full month names.
   */
  public static final Locale LOCALE =  Locale.of("pt", "BR");

  public static GregorianCalendar calendarFromISO(String isoDate) {
    // ZonedDateTime.parse needs an offset or zone in the text; a bare local date-time throws
    // DateTimeParseException.
    ZonedDateTime zonedDateTime = ZonedDateTime.parse(isoDate, DateTimeFormatter.ISO_DATE_TIME);
    return GregorianCalendar.from(zonedDateTime);
  }

  public static Date dateFromISO(String isoDate) {
    GregorianCalendar calendar = calendarFromISO(isoDate);
    // Keeps only the calendar date as read in the input's own offset and takes midnight of that
    // date in São Paulo, so the time of day and the original offset are dropped.
    Instant instant = calendar.toZonedDateTime().toLocalDate().atStartOfDay().atZone(ZONE_ID_SAO_PAULO).toInstant();
    return Date.from(instant);
  }

  public static String dateBRToISO(String data) {
    String dataStr = data;
    // indexOf > 0 requires a slash after the first character, so text already in ISO form is
    // returned as is; null input throws NullPointerException.
    if (data.indexOf('/') > 0) {
      String[] partes = data.split("/");
      // The parts dd, MM and yyyy are reordered to yyyy-MM-dd; input with fewer than three
      // slash-separated parts throws ArrayIndexOutOfBoundsException.
      dataStr = partes[2] + "-" + partes[1] + "-" + partes[0];
    }
    return dataStr;
  }

  public static Date getCurrentDate() {
    // Today's date is read in the JVM default zone, then midnight of that date is taken in São
    // Paulo.
    return Date.from(LocalDate.now().atStartOfDay().atZone(ZONE_ID_SAO_PAULO).toInstant());
  }

  public static Date getDateTimeFrom(int year, int month, int day, int hour, int minute, int second) {
    // The calendar starts at the current instant and is lenient by default, so out-of-range values
    // roll over; for example, month 13 becomes January of the next year.
    Calendar cal = new GregorianCalendar(TIMEZONE_SAO_PAULO);
    cal.set(Calendar.YEAR, year);
    // Calendar months are zero-based, so the 1-based month argument (1 = January) is shifted down
    // by one.
    cal.set(Calendar.MONTH, month - 1);
    cal.set(Calendar.DAY_OF_MONTH, day);
    cal.set(Calendar.HOUR_OF_DAY, hour);
    cal.set(Calendar.MINUTE, minute);
    cal.set(Calendar.SECOND, second);
    // Without this the milliseconds of the current time would stay, and two calls with the same
    // arguments would give different Dates.
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTime();
  }

  public static Date getDateFrom(int year, int month, int day) {
    return getDateTimeFrom(year, month, day, 0, 0, 0);
  }

  public static LocalDateTime getLocalDateTimeNow() {
    // Uses the JVM default zone and drops the fraction of the second.
    return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
  }

  public static String formatDate(String pattern, Date date) {

    if (Objects.isNull(date)) {
      return "";
    }

    // A new SimpleDateFormat per call avoids sharing a non-thread-safe instance; it formats in the
    // default zone and locale.
    return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
  }

  public static String formatDateBr(Date date) {
    return formatDate(PATTERN_BR, date);
  }

  public static String formatDateBr(LocalDate date) {

    if (Objects.isNull(date)) {
      return "";
    }

    return date.format(DateTimeFormatter.ofPattern(PATTERN_BR));
  }

  public static String formatDateMouthYearBr(LocalDate date) {

    if (Objects.isNull(date)) {
      return "";
    }

    // Any dot in the short standalone pt-BR month name is removed before "/" and the year are
    // appended.
    String displayName = date.getMonth().getDisplayName(TextStyle.SHORT_STANDALONE, LOCALE).replace(".", "");
    return displayName + "/" + date.getYear();
  }

  public static Date fromLocalDate(LocalDate localDate) {
    // Midnight in the JVM default zone.
    return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
  }

  public static LocalDate firstDayOfMonth(int month, int year) {

    // Both values must pass NumberUtils.isBiggerThanZero or null is returned; a month above 12
    // still reaches LocalDate.of, which throws DateTimeException.
    if (NumberUtils.isBiggerThanZero(month) && NumberUtils.isBiggerThanZero(year)) {
      return LocalDate.of(year, month, PRIMEIRO_DIA_DO_MES);
    }

    return null;
  }

  public static LocalDate firstDayOfMonth(LocalDate data) {

    if (Objects.isNull(data)) {
      return null;
    }

    return LocalDate.of(data.getYear(), data.getMonth(), PRIMEIRO_DIA_DO_MES);
  }

  public static LocalDate lastDayOfMonth(int month, int year) {

    if (NumberUtils.isBiggerThanZero(month) && NumberUtils.isBiggerThanZero(year)) {
      // lengthOfMonth accounts for leap years, so February gives 29 in a leap year and 28
      // otherwise.
      int ultimoDiaDoMes = YearMonth.of(year, month).lengthOfMonth();
      return LocalDate.of(year, month, ultimoDiaDoMes);
    }

    return null;
  }

  public static LocalDate toLocalDate(Date date) {
    return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
  }

  public static boolean isBeforeOrEquals(LocalDate dataInicial, LocalDate dataFinal) {
    // Both comparisons are inclusive, and a null argument throws NullPointerException.
    return dataInicial.isBefore(dataFinal) || dataInicial.isEqual(dataFinal);
  }

  public static boolean isAfterOrEquals(LocalDate dataInicial, LocalDate dataFinal) {
    return dataInicial.isAfter(dataFinal) || dataInicial.isEqual(dataFinal);
  }

  public static boolean isBetween(LocalDate dataReferencia, LocalDate dataInicial, LocalDate dataFinal) {
    // Both ends are inclusive, and the result is always false when the start date is after the end
    // date.
    return isAfterOrEquals(dataReferencia, dataInicial) && isBeforeOrEquals(dataReferencia, dataFinal);
  }

  public static boolean isSameMonthAndYear(LocalDate dateRef, LocalDate dateCompare) {
    return dateRef.getMonthValue() == dateCompare.getMonthValue() &&
        dateRef.getYear() == dateCompare.getYear();
  }

  public static String getMonthName(Integer mes) {
    // Only 1 to 12 pass the filter, so null or out-of-range values give "" instead of making
    // Month.of throw; the full pt-BR name is then capitalized.
    return Optional.ofNullable(mes)
        .filter(m -> m >= Month.JANUARY.getValue() && m <= Month.DECEMBER.getValue())
        .map(m -> Month.of(mes).getDisplayName(TextStyle.FULL, LOCALE))
        .map(StringUtils::capitalize)
        .orElse("");
  }

  public static String formatDateTimeBr(LocalDateTime dateTime) {
    if (Objects.isNull(dateTime)) {
      return "";
    }
    return dateTime.format(DateTimeFormatter.ofPattern(DATE_TIME_PATTERN_BR));
  }

  public static Date atEndOfDay(LocalDate date) {

    if (Objects.isNull(date)) {
      return null;
    }

    // LocalTime.MAX ends in nanoseconds, but Date keeps only milliseconds, so the result is
    // 23:59:59.999 in the default zone.
    return Date.from(date.atTime(LocalTime.MAX).atZone(ZoneId.systemDefault()).toInstant());
  }

  public static Date parseDate(String valor) {

    // Only yyyy-MM-dd text parses; any other shape throws DateTimeParseException.
    TemporalAccessor accessor = DateTimeFormatter.ofPattern(PATTERN_DEFAULT).parse(valor);
    LocalDate date = LocalDate.from(accessor);

    return fromLocalDate(date);
  }

  public static LocalDateTime fromTimestamp(final Long time) {
    // Epoch milliseconds become a local date-time in the default zone, and null gives null.
    return Optional.ofNullable(time)
        .map(Instant::ofEpochMilli)
        .map(instant -> LocalDateTime.ofInstant(instant, ZoneId.systemDefault()))
        .orElse(null);
  }

}
