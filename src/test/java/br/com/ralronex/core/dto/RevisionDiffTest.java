/*
 * Checks RevisionDiffDTO.from, which formats old and new values for display by type name, as
 * StringUtils.formatValue does, yet decides isDiff and the event type from the raw values. Also
 * checks RevisionTipoEvento.fromBeforeAndActual, and that RevchangesDTO starts with a metadata map
 * that can be changed.
 */
package br.com.ralronex.core.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.ralronex.core.enumerable.log.RevisionTipoEvento;

import java.util.Map;

import org.junit.jupiter.api.Test;

class RevisionDiffTest {

  @Test
  void formatsValuesByTypeAndAddsMetadata() {
    // The five-argument form carries metadata. ISO dates become dd/MM/yyyy, and differing values
    // make an edit.
    var diff = RevisionDiffDTO.from("Entrega", "2026-03-10", "2026-03-11", "LocalDate", Map.of("tela", "pedidos"));

    assertEquals("10/03/2026", diff.oldValue());
    assertEquals("11/03/2026", diff.newValue());
    assertEquals(RevisionTipoEvento.EDICAO, diff.tipoEvento());
    assertTrue(diff.isDiff());
    assertEquals(Map.of("tela", "pedidos"), diff.metadata());

    var dateTime = RevisionDiffDTO.from("Emiss\u00e3o", null, "2026-03-10T08:05:09", "LocalDateTime");
    // A null raw value stays null instead of being formatted.
    assertNull(dateTime.oldValue());
    assertEquals("10/03/2026 08:05:09", dateTime.newValue());
    // BigDecimal is neither LocalDate nor LocalDateTime, so the text passes through unchanged.
    assertEquals("R$ 10", RevisionDiffDTO.from("Valor", "R$ 10", "R$ 10", "BigDecimal").newValue());
  }

  @Test
  void comparesTheRawValuesNotTheFormattedOnes() {
    // The display format drops the half second, so both values show alike. The raw strings still
    // differ, so this counts as an edit.
    var diff = RevisionDiffDTO.from("Emiss\u00e3o", "2026-03-10T08:05:09", "2026-03-10T08:05:09.5", "LocalDateTime");

    assertEquals(diff.oldValue(), diff.newValue());
    assertTrue(diff.isDiff());
    assertEquals(RevisionTipoEvento.EDICAO, diff.tipoEvento());

    var same = RevisionDiffDTO.from("Nome", "Ana", "Ana", "String");
    assertFalse(same.isDiff());
    // Equal raw values give no diff and no event type.
    assertNull(same.tipoEvento());
  }

  @Test
  void tellsAdditionRemovalAndEdition() {
    // An empty string counts as absent here, but a blank " " counts as present, so an empty value
    // changed to blank is an edit and not an addition.
    assertEquals(RevisionTipoEvento.ADICAO, RevisionTipoEvento.fromBeforeAndActual("", "x"));
    assertEquals(RevisionTipoEvento.REMOCAO, RevisionTipoEvento.fromBeforeAndActual("x", null));
    assertEquals(RevisionTipoEvento.EDICAO, RevisionTipoEvento.fromBeforeAndActual("", " "));
    assertNull(RevisionTipoEvento.fromBeforeAndActual(null, null));
  }

  @Test
  void revchangesStartsWithMetadataThatCanBeAddedTo() {
    // The metadata argument is left out of this constructor, yet the map it starts with accepts
    // put().
    var revchanges = new RevchangesDTO(null, 1L, "maria.silva", null, null, "pedido", RevisionTipoEvento.ADICAO,
        null, null, null, null, null, null, null, null, null, null, null, false);

    revchanges.metadata().put("origem", "portal");

    assertEquals(Map.of("origem", "portal"), revchanges.metadata());
  }
}
