package br.com.ralronex.core.audit;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Conversion between {@link RabbitAuditSnapshot} and AMQP {@code X-Audit-*} headers.
 */
public final class RabbitAuditHeaders {

    /** Prefix applied to every audit header name. */
    public static final String PREFIX = "X-Audit-";

    /** Shared mapper configured for audit snapshot serialization/deserialization. */
    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .propertyNamingStrategy(new XAuditNamingStrategy())
            .serializationInclusion(JsonInclude.Include.NON_EMPTY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .build();

    /** Type reference used to convert snapshots to header maps. */
    private static final TypeReference<LinkedHashMap<String, String>> HEADER_MAP =
            new TypeReference<>() {
            };

    private RabbitAuditHeaders() {
    }

    /**
     * Converts a snapshot to AMQP headers using JSON naming (e.g. userId -> X-Audit-User-Id).
     *
     * @param snapshot audit snapshot to convert
     * @return non-blank header values keyed by AMQP header name
     */
    public static Map<String, String> toHeaders(AuditData snapshot) {
        if (snapshot == null) {
            return new LinkedHashMap<>();
        }
        Map<String, String> headers = MAPPER.convertValue(snapshot, HEADER_MAP);
        headers.values().removeIf(StringUtils::isBlank);
        return headers;
    }

    /**
     * Builds a snapshot from message headers, or null when no audit headers are present.
     *
     * @param headers message headers
     * @return snapshot, or null when no audit headers are present
     */
    public static RabbitAuditSnapshot fromHeaders(Map<String, String> headers) {
        if (headers == null || headers.keySet().stream().noneMatch(k -> k != null && k.startsWith(PREFIX))) {
            return null;
        }
        return MAPPER.convertValue(headers, RabbitAuditSnapshot.class);
    }

    /**
     * Naming strategy that maps property names to {@code X-Audit-*} hyphenated headers.
     */
    private static final class XAuditNamingStrategy extends PropertyNamingStrategies.NamingBase {

        /**
         * {@inheritDoc}
         *
         * @return hyphenated header name with the {@code X-Audit-} prefix
         */
        @Override
        public String translate(String propertyName) {
            if (StringUtils.isBlank(propertyName)) {
                return propertyName;
            }
            String[] words = propertyName.split("(?<=[a-z0-9])(?=[A-Z])");
            StringBuilder result = new StringBuilder(PREFIX);
            for (int i = 0; i < words.length; i++) {
                if (i > 0) {
                    result.append('-');
                }
                result.append(Character.toUpperCase(words[i].charAt(0)))
                        .append(words[i].substring(1));
            }
            return result.toString();
        }
    }

}
