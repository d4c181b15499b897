/*
 * Builds the security fixtures the tests share. An RSA key pair is made once, when the class
 * loads. Tokens are signed with its private key, and each authentication is backed by a deployment
 * that holds its public key, so tokens made here verify only against that deployment. user() gives
 * the base token and serviceAccount() builds on it. Tests call clearContexts() afterwards so that
 * held headers, authentication, audit snapshot and request attributes do not carry over to the
 * next test.
 */
package br.com.ralronex.core;

import br.com.ralronex.core.audit.RabbitAuditContext;
import br.com.ralronex.core.context.HeaderContextHolder;
import br.com.ralronex.core.utils.SecurityUtils;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

import org.keycloak.KeycloakPrincipal;
import org.keycloak.adapters.KeycloakDeployment;
import org.keycloak.adapters.RefreshableKeycloakSecurityContext;
import org.keycloak.adapters.rotation.HardcodedPublicKeyLocator;
import org.keycloak.adapters.springsecurity.account.SimpleKeycloakAccount;
import org.keycloak.adapters.springsecurity.token.KeycloakAuthenticationToken;
import org.keycloak.jose.jws.JWSBuilder;
import org.keycloak.representations.AccessToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Access tokens signed with a realm key of the tests' own, Keycloak authentications whose
 * deployment trusts that key, and the thread contexts the tests clear.
 */
public final class TestTokens {

  public static final String USER_ID = "6f1c2d3e-4b5a-4c6d-8e7f-9a0b1c2d3e4f";
  private static final String ISSUER = "http://localhost:8080/realms/ralronex";

  /**
   * Must stay above DEPLOYMENT: static fields initialise in order, and deployment() reads
   * REALM_KEYS, which would still be null if the two were swapped.
   */
  private static final KeyPair REALM_KEYS = realmKeys();
  private static final KeycloakDeployment DEPLOYMENT = deployment();

  private TestTokens() {
  }

  /**
   * Each call builds a new token, so a test can add claims to it without changing the token
   * another test gets.
   */
  public static AccessToken user() {
    var token = new AccessToken();
    token.subject(USER_ID);
    token.issuer(ISSUER);
    token.type("Bearer");
    token.setPreferredUsername("maria.silva");
    token.setName("Maria Silva");
    return token;
  }

  /**
   * Keeps the subject and issuer from user(). Only the username differs, and the realm role named
   * by SecurityUtils.SERVICE_ACCOUNT_IDENTIFIER is added.
   */
  public static AccessToken serviceAccount() {
    var token = user();
    token.setPreferredUsername("service-account-faturamento");
    token.setRealmAccess(new AccessToken.Access().addRole(SecurityUtils.SERVICE_ACCOUNT_IDENTIFIER));
    return token;
  }

  public static String encode(AccessToken token) {
    // Produces the compact RS256 JWS string that tests put after "Bearer " in X-Authorization.
    return new JWSBuilder().jsonContent(token).rsa256(REALM_KEYS.getPrivate());
  }

  public static KeycloakAuthenticationToken keycloakAuthentication(AccessToken token) {
    // The context gets the deployment, the encoded string and the parsed token. It gets no token
    // store, ID token or refresh token, so the string and the parsed token describe the same
    // claims.
    var context = new RefreshableKeycloakSecurityContext(DEPLOYMENT, null, encode(token), token, null, null, null);
    var principal = new KeycloakPrincipal<>(token.getSubject(), context);
    // The account has no roles, and false marks the authentication as not interactive.
    return new KeycloakAuthenticationToken(new SimpleKeycloakAccount(principal, Set.of(), context), false);
  }

  private static KeyPair realmKeys() {
    try {
      // Every Java platform must provide RSA key generation, so the checked exception is rethrown
      // unchecked rather than declared by every caller.
      return KeyPairGenerator.getInstance("RSA").generateKeyPair();
    } catch (NoSuchAlgorithmException ex) {
      throw new IllegalStateException(ex);
    }
  }

  /**
   * The realm's URL is set here, as a service's deployment learns it from the Keycloak server.
   */
  private static KeycloakDeployment deployment() {
    var deployment = new KeycloakDeployment() {
      @Override
      public String getRealmInfoUrl() {
        // Returns ISSUER, the iss claim of every token built from user(), so that tokens from this
        // class match the deployment's realm URL.
        return ISSUER;
      }
    };
    deployment.setRealm("ralronex");
    // The public half of the same pair that encode() signs with, which lets this deployment verify
    // those tokens.
    deployment.setPublicKeyLocator(new HardcodedPublicKeyLocator(REALM_KEYS.getPublic()));
    return deployment;
  }

  public static void clearContexts() {
    // Each holder is reset on its own; skipping any one of them would leave its state in place for
    // the next test on the thread.
    HeaderContextHolder.resetHeaders();
    SecurityContextHolder.clearContext();
    RabbitAuditContext.clear();
    RequestContextHolder.resetRequestAttributes();
  }
}
