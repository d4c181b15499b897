package br.com.ralronex.core.audit;

/**
 * Contrato para popular {@link RabbitAuditSnapshot} a partir do
 * contexto da aplicação atual.
 *
 * @see RabbitAuditSnapshot
 */
public interface RabbitAuditSnapshotResolver {

    /**
     * Reflects the context at call time; unavailable fields may stay null.
     */
    RabbitAuditSnapshot resolve();

}
