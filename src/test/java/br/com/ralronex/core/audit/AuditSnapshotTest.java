/*
 * Drives DefaultRabbitAuditSnapshotResolver through the holders that the tests fill. hold() puts a
 * signed token in X-Authorization next to other headers and sets the calling service's Keycloak
 * authentication, which verifies that token. resolve() then reads everything into a snapshot. The
 * tests pin which source wins for each field: named headers over Referer, REMOTE_IP over
 * X-Forwarded-For, client claims only for service accounts, the servlet request's address when no
 * headers are held, and system defaults when nothing is held.
 */
package br.com.ralronex.core.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.ralronex.core.TestTokens;
import br.com.ralronex.core.context.HeaderContextHolder;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.keycloak.representations.AccessToken;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class AuditSnapshotTest {

  /**
   * Only spring.application.name is set, and the snapshot's application field reports that value.
   */
  private final RabbitAuditSnapshotResolver resolver = new DefaultRabbitAuditSnapshotResolver(
      new MockEnvironment().withProperty("spring.application.name", "pedidos-service"));

  @AfterEach
  void clear() {
    TestTokens.clearContexts();
  }

  /**
   * The authentication is the service account's, not the header token's user: it only supplies the
   * deployment that verifies X-Authorization. The headers are copied into a HashMap because Map.of
   * gives a map that put() cannot change.
   */
  private static void hold(AccessToken token, Map<String, String> headers) {
    var all = new HashMap<>(headers);
    all.put("X-Authorization", "Bearer " + TestTokens.encode(token));
    HeaderContextHolder.setHeaders(all);
    SecurityContextHolder.getContext()
        .setAuthentication(TestTokens.keycloakAuthentication(TestTokens.serviceAccount()));
  }

  @Test
  void resolvesTheRequestsUserViewAndImpersonator() {
    var token = TestTokens.user();
    token.setOtherClaims("impersonator", Map.of("id", "suporte-id", "username", "suporte"));
    // Set on a user token to show that client claims are ignored unless the token is a service
    // account's, so getClientHost stays null below.
    token.setOtherClaims("clientHost", "not a service account");
    // Header names appear here in lower and mixed case, which works only because header lookup
    // ignores case.
    hold(token, Map.of(
        "active_view", "/pedidos/42",
        "OPENED_SCREENS", "/pedidos,/clientes",
        "OSUSER", "msilva",
        "REVISION_MESSAGE", "ajuste de pre\u00e7o",
        "REMOTE_IP", "203.0.113.7",
        "X-Forwarded-For", "198.51.100.1"));

    var snapshot = resolver.resolve();

    assertEquals(TestTokens.USER_ID, snapshot.getUserId());
    assertEquals("maria.silva", snapshot.getUserName());
    assertEquals("Maria Silva", snapshot.getName());
    assertEquals("/pedidos/42", snapshot.getActiveView());
    assertEquals("/pedidos,/clientes", snapshot.getOpenedScreens());
    assertEquals("msilva", snapshot.getOsUser());
    assertEquals("ajuste de pre\u00e7o", snapshot.getRevisionMessage());
    // REMOTE_IP wins even though X-Forwarded-For is also held.
    assertEquals("203.0.113.7", snapshot.getRemoteIpAddress());
    assertEquals("suporte-id", snapshot.getImpersonatorId());
    assertEquals("suporte", snapshot.getImpersonatorUserName());
    assertNull(snapshot.getClientHost());
    assertEquals("pedidos-service", snapshot.getApplication());
  }

  @Test
  void fallsBackToRefererForwardedForAndAddsTheClientIdToTheUserName() {
    // With no ACTIVE_VIEW or REMOTE_IP header, Referer and X-Forwarded-For fill those fields.
    // CLIENT_ID is joined to the username with "@".
    hold(TestTokens.user(), Map.of(
        "Referer", "/clientes",
        "CLIENT_ID", "portal",
        "X-Forwarded-For", "198.51.100.1"));

    var snapshot = resolver.resolve();

    assertEquals("/clientes", snapshot.getActiveView());
    assertEquals("maria.silva@portal", snapshot.getUserName());
    assertEquals("198.51.100.1", snapshot.getRemoteIpAddress());
    // The token has no impersonator claim, so the impersonator fields stay null.
    assertNull(snapshot.getImpersonatorId());
  }

  @Test
  void resolvesAServiceAccountsClientClaims() {
    var token = TestTokens.serviceAccount();
    token.setOtherClaims("clientHost", "faturamento.local");
    token.setOtherClaims("clientAddress", "192.0.2.3");
    token.setOtherClaims("client_id", "faturamento");
    // An empty map still leaves X-Authorization held, because hold() adds it.
    hold(token, Map.of());

    var snapshot = resolver.resolve();

    assertEquals("faturamento.local", snapshot.getClientHost());
    assertEquals("192.0.2.3", snapshot.getClientAddress());
    assertEquals("faturamento", snapshot.getClientId());
  }

  @Test
  void readsTheRealmOfAKeycloakPrincipalAndTheRequestsAddress() {
    // No headers are held, so the user, and the realm name of its deployment, come from the
    // Keycloak authentication itself.
    SecurityContextHolder.getContext().setAuthentication(TestTokens.keycloakAuthentication(TestTokens.user()));
    var request = new MockHttpServletRequest();
    request.setRemoteAddr("198.51.100.4");
    // With no REMOTE_IP or forwarding header, the address falls back to the bound servlet
    // request's remote address.
    RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));

    var snapshot = resolver.resolve();

    assertEquals("ralronex", snapshot.getRealmName());
    assertEquals("198.51.100.4", snapshot.getRemoteIpAddress());
  }

  @Test
  void withNothingHeldTheSystemUserCallsFromLocalhost() {
    // With no headers, authentication or request held, the resolver falls back to the system user
    // and localhost.
    var snapshot = resolver.resolve();

    assertEquals(AuditData.SYSTEM_USER, snapshot.getUserName());
    assertEquals(AuditData.LOCALHOST, snapshot.getRemoteIpAddress());
    assertEquals("pedidos-service", snapshot.getApplication());
    assertNull(snapshot.getUserId());
    assertNull(snapshot.getActiveView());
  }
}
