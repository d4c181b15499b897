package br.com.ralronex.core.audit;

/**
 * Thread-local holder for the RabbitMQ audit snapshot in the current thread.
 */
public final class RabbitAuditContext {

    /** Current thread-local audit snapshot, inherited by child threads. */
    private static final ThreadLocal<RabbitAuditSnapshot> CURRENT = new InheritableThreadLocal<>();

    private RabbitAuditContext() {
    }

    /**
     * Stores the snapshot in the current thread context.
     *
     * @param snapshot snapshot to store
     */
    public static void set(RabbitAuditSnapshot snapshot) {
        CURRENT.set(snapshot);
    }

    /**
     * Returns the snapshot from the current thread context.
     *
     * @return current snapshot, or null when absent
     */
    public static RabbitAuditSnapshot get() {
        return CURRENT.get();
    }

    /** Removes the snapshot from the current thread context. */
    public static void clear() {
        CURRENT.remove();
    }
}
