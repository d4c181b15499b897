/*
 * Checks ErrorMessage as it appears in an error body. The configured mapper writes status, reason
 * phrase, exception class, message, path, violations, and a timestamp with the São Paulo offset.
 * When the exception has no message, the simple class name is used, and the detail names the root
 * cause.
 */
package br.com.ralronex.core.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.ralronex.core.config.MappingConverters;
import br.com.ralronex.core.validation.EloViolation;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

class ErrorMessageTest {

  @Test
  void writesAnErrorBodyWithItsViolations() throws Exception {
    var error = new ErrorMessage(new IllegalArgumentException("Pedido inv\u00e1lido"), HttpStatus.BAD_REQUEST, "/pedidos/42");
    error.setViolations(Set.of(new EloViolation("cpf", "CPF inv\u00e1lido")));
    // Passing null afterwards leaves the earlier violation in place, as the body below still lists
    // it.
    error.setViolations(null);

    var mapper = MappingConverters.configureObjectMapper(new ObjectMapper());
    var json = mapper.readTree(mapper.writeValueAsString(error));

    assertEquals(400, json.get("status").asInt());
    assertEquals("Bad Request", json.get("error").asText());
    assertEquals("java.lang.IllegalArgumentException", json.get("exception").asText());
    assertEquals("Pedido inv\u00e1lido", json.get("message").asText());
    assertEquals("/pedidos/42", json.get("path").asText());
    assertEquals("cpf", json.get("violations").get(0).get("field").asText());
    assertEquals("CPF inv\u00e1lido", json.get("violations").get(0).get("message").asText());
    // The timestamp is written through the mapper's date format, hence the -03:00 offset.
    assertTrue(json.get("timestamp").asText().endsWith("-03:00"));
  }

  @Test
  void fallsBackToTheClassNameAndReportsTheRootCause() {
    // The outer exception has no message and wraps an IOException, which becomes the root cause.
    var error = new ErrorMessage(new IllegalStateException(null, new IOException("disco cheio")),
        HttpStatus.INTERNAL_SERVER_ERROR, "/relatorios");

    assertEquals("IllegalStateException", error.getMessage());
    // The detail is the root cause's simple class name, a colon, and its message.
    assertEquals("IOException: disco cheio", error.getDetail());
  }
}
