package br.com.ralronex.core.audit;

import org.springframework.core.env.Environment;

/**
 * Default resolver that delegates to {@link AuditDataExtractor}.
 */
public class DefaultRabbitAuditSnapshotResolver implements RabbitAuditSnapshotResolver {

    private final AuditDataExtractor extractor;

    /**
     * Creates a resolver using the given Spring environment.
     *
     * @param environment Spring environment
     */
    public DefaultRabbitAuditSnapshotResolver(Environment environment) {
        this.extractor = new AuditDataExtractor(environment);
    }

    @Override
    public RabbitAuditSnapshot resolve() {
        return extractor.populate(new RabbitAuditSnapshot());
    }
}
