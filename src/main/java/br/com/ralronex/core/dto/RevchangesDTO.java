/*
 * Carries one audit revision record: who made the change, when, from which address, the affected
 * table and event type, plus impersonation, client and realm details and a free-form metadata map.
 * The canonical constructor keeps whatever map it is given, including null. The shorter
 * constructor supplies a new mutable HashMap, so entries can be added after construction even
 * though the record's components cannot be reassigned.
 */
package br.com.ralronex.core.dto;

import br.com.ralronex.core.enumerable.log.RevisionTipoEvento;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public record RevchangesDTO(
    UUID id,
    Long rev,
    String usuario,
    LocalDateTime data,
    String enderecoIp,
    String tabelaAfetada,
    RevisionTipoEvento tipoEvento,
    String telaAcesso,
    String aplicacao,
    String nomeUsuario,
    String impersonatorId,
    String impersonatorUsername,
    String clientId,
    String clientHost,
    String clientAddress,
    String entity,
    String idUsuario,
    String realmName,
    Boolean usuarioExterno,
    Map<String, String> metadata
) {
  /**
   * Takes every component except metadata in the same order and delegates with a fresh HashMap, so
   * on this path metadata() is never null and no two instances share a map.
   */
  public RevchangesDTO(
      UUID id,
      Long rev,
      String usuario,
      LocalDateTime data,
      String enderecoIp,
      String tabelaAfetada,
      RevisionTipoEvento tipoEvento,
      String telaAcesso,
      String aplicacao,
      String nomeUsuario,
      String impersonatorId,
      String impersonatorUsername,
      String clientId,
      String clientHost,
      String clientAddress,
      String entity,
      String idUsuario,
      String realmName,
      Boolean usuarioExterno
  ) {
    this(
        id,
        rev,
        usuario,
        data,
        enderecoIp,
        tabelaAfetada,
        tipoEvento,
        telaAcesso,
        aplicacao,
        nomeUsuario,
        impersonatorId,
        impersonatorUsername,
        clientId,
        clientHost,
        clientAddress,
        entity,
        idUsuario,
        realmName,
        usuarioExterno,
        new HashMap<>()
    );
  }
}
