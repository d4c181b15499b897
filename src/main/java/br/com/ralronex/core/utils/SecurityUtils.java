/*
 * Reads the current caller's identity from Spring Security's thread-bound context and from
 * Keycloak tokens. getAccessToken is the central path: when HeaderContextHolder holds an
 * X-Authorization token, that token is verified and used in place of the request's own token;
 * otherwise the Keycloak token of the current authentication is used. getUsername, getUserId and
 * getNomeUsuario build on it. Tokens carrying the realm role service_account are handled
 * differently: the username comes from a forwarded header and no user id is returned. All results
 * depend on both holders being populated for the current thread.
 */
package br.com.ralronex.core.utils;

import br.com.ralronex.core.context.HeaderContextHolder;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import lombok.experimental.UtilityClass;

import org.keycloak.KeycloakPrincipal;
import org.keycloak.adapters.RefreshableKeycloakSecurityContext;
import org.keycloak.adapters.rotation.AdapterTokenVerifier;
import org.keycloak.adapters.springsecurity.token.KeycloakAuthenticationToken;
import org.keycloak.representations.AccessToken;
import org.keycloak.representations.IDToken;
import org.keycloak.representations.JsonWebToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;

@UtilityClass
public class SecurityUtils {

  public static final String ROLE_ANONYMOUS = "ROLE_ANONYMOUS";
  public static final String SERVICE_ACCOUNT_IDENTIFIER = "service_account";

  public static String getCurrentUserLogin() {
    return getUsername();
  }

  @Nullable
  public static String getUsername() {

    // May throw IllegalStateException when an X-Authorization token is present but cannot be
    // verified.
    var accessToken = getAccessToken();

    // For a service account the username comes from the forwarded USERNAME header whenever
    // HeaderContextHolder has headers; only without headers does it fall back to the token's
    // preferred username.
    if (isServiceAccount(accessToken)) {
      var headers = HeaderContextHolder.getHeaders();
      return headers != null ? headers.get(HeaderContextHolder.USERNAME) :
          accessToken.map(IDToken::getPreferredUsername).orElse(null);
    }

    if (accessToken.isPresent()) {
      return accessToken.get().getPreferredUsername();
    }

    // With no Keycloak token, this falls back to the name of whatever Authentication is in the
    // context.
    var auth = SecurityContextHolder.getContext().getAuthentication();

    if (Objects.nonNull(auth)) {
      return auth.getName();
    }

    return null;
  }

  public static UUID getUserId() {

    var accessToken = getAccessToken();

    // Service accounts yield no user id; otherwise the subject claim is parsed as a UUID, and a
    // subject that is not in UUID form throws IllegalArgumentException.
    if (isServiceAccount(accessToken)) {
      return null;
    }

    return accessToken.map(JsonWebToken::getSubject).map(UUID::fromString).orElse(null);
  }

  public static UUID getAuthenticatedUserId() {

    // Unlike getUserId, this ignores any X-Authorization token and reads only the token of the
    // authenticated request.
    var accessToken = getKeycloakContextToken();

    if (isServiceAccount(accessToken)) {
      return null;
    }

    return accessToken.map(JsonWebToken::getSubject).map(UUID::fromString).orElse(null);
  }

  static boolean isServiceAccount(Optional<AccessToken> accessToken) {

    // True only when the token's realm access lists the service_account role; a missing token or
    // missing realm access gives false.
    return accessToken.map(AccessToken::getRealmAccess)
        .map(realmAccess -> realmAccess.isUserInRole(SERVICE_ACCOUNT_IDENTIFIER))
        .orElse(false);
  }

  public static String getNomeUsuario() {
    // The display name claim of the token chosen by getAccessToken, or null when there is no
    // token.
    return getAccessToken().map(IDToken::getName).orElse(null);
  }

  public static Optional<AccessToken> getAccessToken() {

    if (Objects.nonNull(HeaderContextHolder.getXAuthorizationToken())) {
      try {
        // Verified with the keys and realm of the Keycloak deployment that authenticated the request;
        // with no Keycloak authentication it can't be trusted, and this fails.
        var keycloakAuth =
            (KeycloakAuthenticationToken) SecurityContextHolder.getContext().getAuthentication();
        // The deployment from the request's own security context supplies the realm and keys used
        // by verifyToken.
        var context = (RefreshableKeycloakSecurityContext)
            keycloakAuth.getAccount().getKeycloakSecurityContext();
        return Optional.of(AdapterTokenVerifier.verifyToken(
            HeaderContextHolder.getXAuthorizationToken(), context.getDeployment()));
      } catch (Exception ex) {
        // Every failure here, whether a cast error, a null authentication or a rejected token, is
        // rethrown as IllegalStateException, so callers get an exception rather than an empty
        // Optional.
        throw new IllegalStateException("Erro ao obter o usu\u00e1rio do token de autoriza\u00e7\u00e3o", ex);
      }
    }

    var auth = SecurityContextHolder.getContext().getAuthentication();

    if (auth instanceof KeycloakAuthenticationToken token) {
      // The access token that the Keycloak adapter attached to the authenticated request.
      return Optional.of(token.getAccount().getKeycloakSecurityContext().getToken());
    }

    return Optional.empty();
  }

  public static Optional<String> getTokenString() {
    var xAuthorization = HeaderContextHolder.getXAuthorizationToken();
    // The raw X-Authorization string takes precedence; otherwise the current Keycloak principal's
    // token string from getToken is returned, without parsing either.
    return Optional.ofNullable(xAuthorization).or(() -> Optional.ofNullable(getToken()));
  }

  public static Optional<AccessToken> getKeycloakContextToken() {

    var auth = SecurityContextHolder.getContext().getAuthentication();

    if (auth instanceof KeycloakAuthenticationToken token) {
      return Optional.of(token.getAccount().getKeycloakSecurityContext().getToken());
    }

    return Optional.empty();
  }

  /**
   * Check if a user is authenticated.
   */
  public static boolean isAuthenticated() {
    var securityContext = SecurityContextHolder.getContext();
    // Any non-null authentication counts unless one of its authorities is ROLE_ANONYMOUS;
    // Authentication.isAuthenticated() is not consulted.
    if (securityContext.getAuthentication() == null) {
      return false;
    }
    var authorities = securityContext.getAuthentication().getAuthorities();
    if (authorities != null) {
      for (GrantedAuthority authority : authorities) {
        if (authority.getAuthority().equals(ROLE_ANONYMOUS)) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * If the current user has a specific authority (security role).
   */
  public static boolean isCurrentUserInRole(String authority) {
    var securityContext = SecurityContextHolder.getContext();
    var authentication = securityContext.getAuthentication();

    if (authentication != null) {
      // Only principals implementing UserDetails are checked; other principal types return false
      // even if the Authentication's own authorities contain the role.
      if (authentication.getPrincipal() instanceof UserDetails springSecurityUser) {
        return springSecurityUser.getAuthorities()
            .contains(new SimpleGrantedAuthority(authority));
      }
    }

    return false;
  }

  @Nullable
  public static String getToken() {
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

    if (Objects.isNull(authentication)) {
      return null;
    }

    // Only a KeycloakPrincipal yields a token string; any other principal gives null.
    if (authentication.getPrincipal() instanceof KeycloakPrincipal<?> keycloak) {
      return keycloak.getKeycloakSecurityContext().getTokenString();
    }

    return null;
  }

}
