/*
 * Checks HeaderContextHolder's header map for the thread. Names match without regard to case. The
 * remote address prefers a non-blank X-Forwarded-For over REMOTE_ADDRESS and is an empty string
 * when nothing is held. The token is read from X-Authorization or X_AUTHORIZATION with "Bearer "
 * stripped. addHeader adds headers until resetHeaders sets the map back to null.
 */
package br.com.ralronex.core.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HeaderContextHolderTest {

  @AfterEach
  void clear() {
    HeaderContextHolder.resetHeaders();
  }

  @Test
  void matchesNamesWithoutCaseAndPrefersForwardedFor() {
    HeaderContextHolder.setHeaders(Map.of("x-forwarded-for", "198.51.100.1", "remote_address", "203.0.113.7"));
    assertEquals("198.51.100.1", HeaderContextHolder.getRemoteAddress());

    // A blank X-Forwarded-For is passed over in favour of REMOTE_ADDRESS, matched here in upper
    // case.
    HeaderContextHolder.setHeaders(Map.of("X-Forwarded-For", " ", "REMOTE_ADDRESS", "203.0.113.7"));
    assertEquals("203.0.113.7", HeaderContextHolder.getRemoteAddress());

    HeaderContextHolder.resetHeaders();
    // With no headers held the result is an empty string, not null.
    assertEquals("", HeaderContextHolder.getRemoteAddress());
  }

  @Test
  void readsTheAuthorizationTokenUnderEitherName() {
    HeaderContextHolder.setHeaders(Map.of("X_AUTHORIZATION", "Bearer legacy"));
    assertEquals("legacy", HeaderContextHolder.getXAuthorizationToken());

    // When both names are present, the hyphenated X-Authorization is the one read.
    HeaderContextHolder.setHeaders(Map.of("X-Authorization", "Bearer abc", "X_AUTHORIZATION", "Bearer legacy"));
    assertEquals("Bearer abc", HeaderContextHolder.getXAuthorization());
    assertEquals("abc", HeaderContextHolder.getXAuthorizationToken());

    HeaderContextHolder.resetHeaders();
    // The token getter gives null, unlike the remote address getter, which gives an empty string.
    assertNull(HeaderContextHolder.getXAuthorizationToken());
  }

  @Test
  void givesTheAppHeadersAndAddsHeadersUntilReset() {
    // Works right after a reset, and a lower-case name is still found by getApplication.
    HeaderContextHolder.addHeader("x-app-application", "portal");
    HeaderContextHolder.addHeader(HeaderContextHolder.APP_MODULO, "vendas");
    HeaderContextHolder.addHeader(HeaderContextHolder.APP_ENVIRONMENT, "hml");
    HeaderContextHolder.addHeader(HeaderContextHolder.APP_TENANT_ID, "42");

    assertEquals(Optional.of("portal"), HeaderContextHolder.getApplication());
    assertEquals(Optional.of("vendas"), HeaderContextHolder.getAppModulo());
    assertEquals(Optional.of("hml"), HeaderContextHolder.getAppEnvironment());
    assertEquals(Optional.of("42"), HeaderContextHolder.getAppTenantId());

    HeaderContextHolder.resetHeaders();
    // After a reset the map itself is null, and the Optional getters give empty instead of
    // failing.
    assertNull(HeaderContextHolder.getHeaders());
    assertTrue(HeaderContextHolder.getApplication().isEmpty());
  }
}
