package br.com.ralronex.core.json.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Reads ISO text. An offset or zone in the text turns the instant into a LocalDateTime in the
 * system's default zone; text without one is read as it stands.
 */
public class LocalDateTimeOffsetLocalDeserializer extends StdDeserializer<LocalDateTime> {

  public LocalDateTimeOffsetLocalDeserializer() {
    super(LocalDateTime.class);
  }

  @Override
  public LocalDateTime deserialize(JsonParser parser, DeserializationContext context) throws IOException {
    var parsed = DateTimeFormatter.ISO_DATE_TIME.parseBest(parser.getText().trim(), ZonedDateTime::from, LocalDateTime::from);
    if (parsed instanceof ZonedDateTime zoned) {
      return LocalDateTime.ofInstant(zoned.toInstant(), ZoneId.systemDefault());
    }
    return (LocalDateTime) parsed;
  }
}
