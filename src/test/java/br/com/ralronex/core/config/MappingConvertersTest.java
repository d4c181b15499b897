/*
 * Checks the ObjectMapper set up by MappingConverters. On output, java.util.Date is written in São
 * Paulo time with its offset, LocalDateTime has no offset, Optionals are unwrapped and null fields
 * are left out. On input it reads dd/MM/yyyy, plain ISO dates and UTC instants, and ignores
 * unknown properties. The HTTP message converter must write exactly the same JSON.
 */
package br.com.ralronex.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.ralronex.core.utils.DateUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class MappingConvertersTest {

  record Payload(Date date, LocalDateTime at, Optional<String> note, String absent) {
  }

  private final ObjectMapper mapper = MappingConverters.configureObjectMapper(new ObjectMapper());

  @Test
  void writesDatesInSaoPauloTimeOptionalsAndNoNulls() throws Exception {
    // Noon São Paulo time is written with the -03:00 offset, and the null absent field does not
    // appear in the JSON at all.
    var payload = new Payload(DateUtils.getDateTimeFrom(2026, 3, 10, 12, 0, 0),
        LocalDateTime.of(2026, 3, 10, 12, 30), Optional.of("ok"), null);
    var json = "{\"date\":\"2026-03-10T12:00:00.000-03:00\",\"at\":\"2026-03-10T12:30:00\",\"note\":\"ok\"}";

    assertEquals(json, mapper.writeValueAsString(payload));
    assertEquals(json, MappingConverters.createJackson2HttpMessageConverter().getObjectMapper().writeValueAsString(payload));
  }

  @Test
  void readsIsoAndBrazilianDatesAndIgnoresUnknownProperties() throws Exception {
    var midnight = DateUtils.getDateFrom(2026, 3, 10);

    // The Brazilian and ISO date forms both read as midnight of that day, and the unknown property
    // is skipped without an error.
    assertEquals(midnight, mapper.readValue("{\"date\":\"10/03/2026\",\"unknown\":1}", Payload.class).date());
    assertEquals(midnight, mapper.readValue("{\"date\":\"2026-03-10\"}", Payload.class).date());
    // 15:00 UTC minus three hours is noon in São Paulo, the same instant getDateTimeFrom builds.
    assertEquals(DateUtils.getDateTimeFrom(2026, 3, 10, 12, 0, 0),
        mapper.readValue("{\"date\":\"2026-03-10T15:00:00Z\"}", Payload.class).date());
  }

  @Test
  void readsALocalDateTimeWithAnOffsetIntoTheLocalZone() throws Exception {
    var withOffset = mapper.readValue("{\"at\":\"2026-03-10T12:00:00+05:00\"}", Payload.class);
    var withoutOffset = mapper.readValue("{\"at\":\"2026-03-10T12:00:00\"}", Payload.class);

    // Noon at +05:00 is 07:00 UTC, which is then moved to the system zone. The expected value is
    // built the same way so the test passes whatever the machine's zone is.
    assertEquals(LocalDateTime.ofInstant(Instant.parse("2026-03-10T07:00:00Z"), ZoneId.systemDefault()), withOffset.at());
    assertEquals(LocalDateTime.of(2026, 3, 10, 12, 0), withoutOffset.at());
  }
}
