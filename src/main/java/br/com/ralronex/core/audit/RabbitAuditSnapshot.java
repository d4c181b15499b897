package br.com.ralronex.core.audit;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Snapshot de metadados de auditoria do contexto atual.
 *
 * <p>Contêiner mutável que carrega as propriedades de auditoria (usuário,
 * view ativa, telas abertas, IP remoto etc.) expostas via {@link AuditData}.</p>
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RabbitAuditSnapshot implements AuditData {

    /**
     * Lombok's all-args constructor takes these fields in declaration order, so reordering or
     * inserting one shifts its parameters silently when types match; fields the builder leaves
     * unset remain null.
     */
    private String userId;
    private String userName;
    private String name;
    private String realmName;
    private String activeView;
    private String openedScreens;
    private String osUser;
    private String clientId;
    private String impersonatorId;
    private String impersonatorUserName;
    private String clientHost;
    private String clientAddress;
    private String remoteIpAddress;
    private String revisionMessage;
    private String application;

}
