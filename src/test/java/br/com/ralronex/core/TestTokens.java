package br.com.ralronex.core;

import br.com.ralronex.core.audit.RabbitAuditContext;
import br.com.ralronex.core.context.HeaderContextHolder;
import br.com.ralronex.core.utils.SecurityUtils;

import java.util.Set;

import org.keycloak.KeycloakPrincipal;
import org.keycloak.adapters.RefreshableKeycloakSecurityContext;
import org.keycloak.adapters.springsecurity.account.SimpleKeycloakAccount;
import org.keycloak.adapters.springsecurity.token.KeycloakAuthenticationToken;
import org.keycloak.jose.jws.JWSBuilder;
import org.keycloak.representations.AccessToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Unsigned access tokens and Keycloak authentications built by the tests, and the thread
 * contexts they clear.
 */
public final class TestTokens {

  public static final String USER_ID = "6f1c2d3e-4b5a-4c6d-8e7f-9a0b1c2d3e4f";

  private TestTokens() {
  }

  public static AccessToken user() {
    var token = new AccessToken();
    token.subject(USER_ID);
    token.issuer("http://localhost:8080/realms/ralronex");
    token.setPreferredUsername("maria.silva");
    token.setName("Maria Silva");
    return token;
  }

  public static AccessToken serviceAccount() {
    var token = user();
    token.setPreferredUsername("service-account-faturamento");
    token.setRealmAccess(new AccessToken.Access().addRole(SecurityUtils.SERVICE_ACCOUNT_IDENTIFIER));
    return token;
  }

  public static String encode(AccessToken token) {
    return new JWSBuilder().jsonContent(token).none();
  }

  public static KeycloakAuthenticationToken keycloakAuthentication(AccessToken token) {
    var context = new RefreshableKeycloakSecurityContext(null, null, encode(token), token, null, null, null);
    var principal = new KeycloakPrincipal<>(token.getSubject(), context);
    return new KeycloakAuthenticationToken(new SimpleKeycloakAccount(principal, Set.of(), context), false);
  }

  public static void clearContexts() {
    HeaderContextHolder.resetHeaders();
    SecurityContextHolder.clearContext();
    RabbitAuditContext.clear();
    RequestContextHolder.resetRequestAttributes();
  }
}
