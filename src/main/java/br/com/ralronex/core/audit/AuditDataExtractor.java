/*
 * Fills an AuditData target for the current thread by layering sources in a fixed order. Defaults
 * and the remote IP come first, then request header values, then the authenticated user from the
 * Spring security context, then token claims. Later steps overwrite earlier ones, so the call
 * order in populate decides which source wins. All inputs are read from thread-bound holders, so
 * populate must run on the thread that handles the request or message.
 */
package br.com.ralronex.core.audit;

import br.com.ralronex.core.context.HeaderContextHolder;
import br.com.ralronex.core.utils.SecurityUtils;
import br.com.ralronex.core.utils.TokenReaderUtils;
import br.com.ralronex.core.web.request.ContextHolder;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.keycloak.KeycloakPrincipal;
import org.springframework.core.env.Environment;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Populates {@link AuditData} from request headers, security context and token claims.
 */
public class AuditDataExtractor {

    /** HTTP referer header used as active view fallback. */
    private static final String REFERER = "referer";

    /** Revision audit message header. */
    public static final String REVISION_MESSAGE = "REVISION_MESSAGE";

    private final Environment environment;

    /**
     * Creates an extractor that reads the application name from the environment.
     *
     * @param environment Spring environment
     */
    public AuditDataExtractor(Environment environment) {
        this.environment = environment;
    }

    /**
     * Populates audit fields from the current thread's request and security context.
     *
     * @param target audit data target to populate
     * @return the updated target
     * @param <T> audit data implementation type
     */
    public <T extends AuditData> T populate(T target) {
        // Fallback user name, which stays only when applyAuthorization finds no Authentication and
        // returns early.
        target.setUserName(AuditData.SYSTEM_USER);
        target.setRemoteIpAddress(resolveRemoteIpAddress());
        // Yields an empty string rather than null when the property is unset.
        target.setApplication(environment.getProperty("spring.application.name", ""));

        // Header values are applied before authorization. Token claims run last and
        // unconditionally, so impersonator and client fields are set even for anonymous calls,
        // possibly to whatever the claim readers return when no token exists.
        applyContextValues(target);
        applyAuthorization(target);
        applyTokenClaims(target);

        return target;
    }

    private void applyContextValues(AuditData target) {
        // Without request headers, the view, screen, OS user and revision fields keep whatever the
        // target already holds.
        if (!ContextHolder.hasHeadersValue()) {
            return;
        }

        // The ACTIVE_VIEW header wins; the referer is used only when ACTIVE_VIEW is null or blank.
        target.setActiveView(StringUtils.defaultIfBlank(
                ContextHolder.getHeaderValueStr("ACTIVE_VIEW"),
                ContextHolder.getHeaderValueStr(REFERER)));
        target.setOpenedScreens(ContextHolder.getHeaderValueStr("OPENED_SCREENS"));
        target.setOsUser(ContextHolder.getHeaderValueStr("OSUSER"));

        String revisionMessage = ContextHolder.getHeaderValueStr(REVISION_MESSAGE);
        // A blank header leaves any revision message already on the target untouched instead of
        // clearing it.
        if (StringUtils.isNotBlank(revisionMessage)) {
            target.setRevisionMessage(revisionMessage);
        }
    }

    private void applyAuthorization(AuditData target) {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null) {
            return;
        }

        target.setUserId(Optional.ofNullable(SecurityUtils.getUserId())
                .map(Object::toString)
                .orElse(null));
        target.setName(SecurityUtils.getNomeUsuario());

        String clientIdHeader = ContextHolder.getHeaderValueStr("CLIENT_ID");
        // Only a missing header is skipped. With username "u" and header "c", the stored user name
        // becomes "u@c".
        if (clientIdHeader != null) {
            target.setUserName(String.format("%s@%s", SecurityUtils.getUsername(), clientIdHeader));
        } else {
            target.setUserName(SecurityUtils.getUsername());
        }

        // The realm is only set for Keycloak principals; other authentication types leave it
        // unchanged.
        if (authentication.getPrincipal() instanceof KeycloakPrincipal<?> principal) {
            target.setRealmName(principal.getKeycloakSecurityContext().getRealm());
        }
    }

    private void applyTokenClaims(AuditData target) {
        target.setImpersonatorId(TokenReaderUtils.getStringFromMapClaim("impersonator", "id"));
        target.setImpersonatorUserName(TokenReaderUtils.getStringFromMapClaim("impersonator", "username"));
        target.setClientHost(TokenReaderUtils.getStringClaimForServiceAccount("clientHost"));
        target.setClientAddress(TokenReaderUtils.getStringClaimForServiceAccount("clientAddress"));
        // The snake_case claim is preferred; the camelCase one is the fallback.
        target.setClientId(StringUtils.firstNonBlank(
                TokenReaderUtils.getStringClaimForServiceAccount("client_id"),
                TokenReaderUtils.getStringClaimForServiceAccount("clientId")));
    }

    private String resolveRemoteIpAddress() {
        // Sources are tried in this order, and the final LOCALHOST constant is non-blank, so the
        // result is never null or blank.
        return StringUtils.firstNonBlank(
                ContextHolder.getHeaderValueStr("REMOTE_IP"),
                HeaderContextHolder.getRemoteAddress(),
                getRemoteIpFromRequest(),
                AuditData.LOCALHOST);
    }

    private String getRemoteIpFromRequest() {
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        if (requestAttributes instanceof ServletRequestAttributes servletAttributes) {
            return servletAttributes.getRequest().getRemoteAddr();
        }
        // An empty string instead of null lets firstNonBlank skip this source when the thread has
        // no servlet request.
        return "";
    }
}
