/*
 * Checks how SecurityUtils finds the current user. A token in X-Authorization is verified by the
 * deployment of the Keycloak authentication in the security context, and then gives the username,
 * id and name. Without the header, the Keycloak authentication's own token is used; with neither,
 * the authentication's name. Service accounts have no user id and take the username header. A
 * token that fails verification, or that has no Keycloak authentication to verify it, raises
 * IllegalStateException.
 */
package br.com.ralronex.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.ralronex.core.TestTokens;
import br.com.ralronex.core.context.HeaderContextHolder;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.keycloak.jose.jws.JWSBuilder;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;

class SecurityUtilsTest {

  @AfterEach
  void clear() {
    TestTokens.clearContexts();
  }

  /**
   * The calling service's own Keycloak authentication, whose deployment verifies X-Authorization.
   */
  private static void authenticateTheCallingService() {
    // Its token is a service account's, so it supplies only the deployment and never becomes the
    // user.
    SecurityContextHolder.getContext()
        .setAuthentication(TestTokens.keycloakAuthentication(TestTokens.serviceAccount()));
  }

  @Test
  void readsTheUserFromTheXAuthorizationToken() {
    authenticateTheCallingService();
    var token = TestTokens.encode(TestTokens.user());
    HeaderContextHolder.setHeaders(Map.of("X-Authorization", "Bearer " + token));

    assertEquals("maria.silva", SecurityUtils.getUsername());
    assertEquals(UUID.fromString(TestTokens.USER_ID), SecurityUtils.getUserId());
    assertEquals("Maria Silva", SecurityUtils.getNomeUsuario());
    // The token string is the header value without its "Bearer " prefix.
    assertEquals(Optional.of(token), SecurityUtils.getTokenString());
  }

  @Test
  void aServiceAccountHasNoUserIdAndTakesTheUsernameHeader() {
    authenticateTheCallingService();
    // The username header is used only because the token belongs to a service account.
    HeaderContextHolder.setHeaders(Map.of(
        "X-Authorization", "Bearer " + TestTokens.encode(TestTokens.serviceAccount()),
        "username", "integracao"));

    assertEquals("integracao", SecurityUtils.getUsername());
    assertNull(SecurityUtils.getUserId());
  }

  @Test
  void readsTheUserFromAKeycloakAuthentication() {
    // No headers are held, so the user and the token string come from this authentication's
    // security context.
    var authentication = TestTokens.keycloakAuthentication(TestTokens.user());
    SecurityContextHolder.getContext().setAuthentication(authentication);

    assertEquals("maria.silva", SecurityUtils.getUsername());
    assertEquals(UUID.fromString(TestTokens.USER_ID), SecurityUtils.getAuthenticatedUserId());
    assertEquals(Optional.of(authentication.getAccount().getKeycloakSecurityContext().getTokenString()),
        SecurityUtils.getTokenString());
  }

  @Test
  void withoutATokenTheAuthenticationNamesTheUser() {
    // A plain Spring authentication has no token, so only its name is available and the id is
    // null.
    SecurityContextHolder.getContext()
        .setAuthentication(new UsernamePasswordAuthenticationToken("joao", null, List.of()));

    assertEquals("joao", SecurityUtils.getUsername());
    assertNull(SecurityUtils.getUserId());
    assertTrue(SecurityUtils.getTokenString().isEmpty());
  }

  @Test
  void aTokenTheRealmDidNotSignFails() {
    authenticateTheCallingService();
    // Text that is not a JWS at all fails while it is being read.
    HeaderContextHolder.setHeaders(Map.of("X-Authorization", "Bearer not-a-token"));
    assertThrows(IllegalStateException.class, SecurityUtils::getUsername);

    // A token with the none algorithm has no signature, so the deployment's RSA key rejects it.
    var unsigned = new JWSBuilder().jsonContent(TestTokens.user()).none();
    HeaderContextHolder.setHeaders(Map.of("X-Authorization", "Bearer " + unsigned));
    assertThrows(IllegalStateException.class, SecurityUtils::getUsername);

    // Signed, but with no Keycloak authentication to verify it by.
    SecurityContextHolder.getContext()
        .setAuthentication(new UsernamePasswordAuthenticationToken("joao", null, List.of()));
    // Validly signed, but with no Keycloak deployment in the context to check it against.
    HeaderContextHolder.setHeaders(Map.of("X-Authorization", "Bearer " + TestTokens.encode(TestTokens.user())));
    assertThrows(IllegalStateException.class, SecurityUtils::getUsername);
  }

  @Test
  void checksAuthenticationAndRoles() {
    // An anonymous authentication with the anonymous role does not count as authenticated.
    SecurityContextHolder.getContext().setAuthentication(new AnonymousAuthenticationToken(
        "key", "anonymous", AuthorityUtils.createAuthorityList(SecurityUtils.ROLE_ANONYMOUS)));
    assertFalse(SecurityUtils.isAuthenticated());

    var user = new User("maria.silva", "", AuthorityUtils.createAuthorityList("ROLE_ADMIN"));
    SecurityContextHolder.getContext()
        .setAuthentication(new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
    assertTrue(SecurityUtils.isAuthenticated());
    // The role check compares the authority name exactly, so only roles the user holds match.
    assertTrue(SecurityUtils.isCurrentUserInRole("ROLE_ADMIN"));
    assertFalse(SecurityUtils.isCurrentUserInRole("ROLE_FINANCEIRO"));
  }
}
