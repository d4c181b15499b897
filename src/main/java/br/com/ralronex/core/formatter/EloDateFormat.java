package br.com.ralronex.core.formatter;

import br.com.ralronex.core.utils.DateUtils;

import com.fasterxml.jackson.databind.util.StdDateFormat;

import java.text.ParseException;
import java.util.Date;

/**
 * Writes java.util.Date as ISO-8601 with its offset in São Paulo time, and reads ISO-8601
 * date-times, plain dates and the Brazilian dd/MM/yyyy.
 */
public class EloDateFormat extends StdDateFormat {

  public EloDateFormat() {
    super(DateUtils.TIMEZONE_SAO_PAULO, DEFAULT_LOCALE, null, true);
  }

  @Override
  public Date parse(String source) throws ParseException {
    return super.parse(DateUtils.dateBRToISO(source.trim()));
  }

  /**
   * Jackson clones the mapper's DateFormat for each use, so the clone must stay an EloDateFormat.
   */
  @Override
  public EloDateFormat clone() {
    return new EloDateFormat();
  }
}
