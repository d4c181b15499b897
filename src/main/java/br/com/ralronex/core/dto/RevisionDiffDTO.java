/*
 * Describes one field's change between two revisions: caption, formatted old and new values, event
 * type, whether they differ, data type and metadata. The from factories compare the raw strings to
 * get isDiff and the event type, and only then format both values with the project's own
 * StringUtils.formatValue. The metadata overload builds through the other factory, then adds
 * entries to its fresh map.
 */
package br.com.ralronex.core.dto;

import br.com.ralronex.core.enumerable.log.RevisionTipoEvento;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public record RevisionDiffDTO(
    String field,
    String oldValue,
    String newValue,
    RevisionTipoEvento tipoEvento,
    boolean isDiff,
    String dataType,
    Map<String, String> metadata
) {

  /**
   * Delegates with a fresh mutable HashMap, which the metadata overload of from relies on when it
   * calls putAll.
   */
  public RevisionDiffDTO(
      String caption,
      String beforeValueFormatted,
      String actualValueFormatted,
      RevisionTipoEvento tipoEvento,
      boolean isDiff,
      String type
  ) {
    this(
        caption,
        beforeValueFormatted,
        actualValueFormatted,
        tipoEvento,
        isDiff,
        type,
        new HashMap<>()
    );
  }

  public static RevisionDiffDTO from(String caption, String before, String actual, String type) {
    // Compared before formatting, so two nulls count as equal; before null and actual "" gives
    // isDiff true and tipoEvento EDICAO.
    var isDiff = !StringUtils.equals(before, actual);
    var tipoEvento = RevisionTipoEvento.fromBeforeAndActual(before, actual);
    var beforeValueFormatted = br.com.ralronex.core.utils.StringUtils.formatValue(before, type);
    var actualValueFormatted = br.com.ralronex.core.utils.StringUtils.formatValue(actual, type);

    return new RevisionDiffDTO(
        caption,
        beforeValueFormatted,
        actualValueFormatted,
        tipoEvento,
        isDiff,
        type
    );
  }

  public static RevisionDiffDTO from(String caption, String before, String actual, String type, Map<String, String> metadata) {
    // putAll copies the entries into this result's own map; a null metadata argument fails here.
    var result = from(caption, before, actual, type);
    result.metadata().putAll(metadata);
    return result;
  }

}
