/*
 * Runs the whole flow as a main program. It fills the header holder with screen headers and a
 * signed X-Authorization token, and sets the calling service's Keycloak authentication that
 * verifies it. It then resolves a snapshot, taking the application name from an environment
 * property, turns it into X-Audit headers and back, and prints an ErrorMessage written by the
 * configured mapper. The finally block clears both holders it set.
 */
package br.com.ralronex.core.example;

import br.com.ralronex.core.TestTokens;
import br.com.ralronex.core.audit.DefaultRabbitAuditSnapshotResolver;
import br.com.ralronex.core.audit.RabbitAuditHeaders;
import br.com.ralronex.core.config.MappingConverters;
import br.com.ralronex.core.context.HeaderContextHolder;
import br.com.ralronex.core.exception.ErrorMessage;
import br.com.ralronex.core.validation.EloViolation;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.Set;

import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Plays a service's part: holds a request's headers and authentication, resolves the audit
 * snapshot, carries it through X-Audit headers and back, and writes an error body.
 */
public final class CoreExample {

  private CoreExample() {
  }

  public static void main(String[] args) throws Exception {
    var token = TestTokens.user();
    // The map claim that the resolver turns into the snapshot's impersonator id and user name.
    token.setOtherClaims("impersonator", Map.of("id", "0a1b2c3d-0000-4000-8000-000000000001", "username", "suporte"));
    // Signed with the realm key that the calling service's Keycloak deployment trusts.
    var bearer = TestTokens.encode(token);

    // ACTIVE_VIEW is in a different case than in the tests; header lookup ignores case, so it is
    // still found.
    HeaderContextHolder.setHeaders(Map.of(
        "ACTIVE_VIEW", "/pedidos/42/editar",
        "OPENED_SCREENS", "/pedidos,/clientes",
        "REMOTE_IP", "203.0.113.7",
        HeaderContextHolder.X_AUTHORIZATION, "Bearer " + bearer));
    // The service account authentication supplies only the deployment that verifies the header
    // token; the user comes from the header.
    SecurityContextHolder.getContext()
        .setAuthentication(TestTokens.keycloakAuthentication(TestTokens.serviceAccount()));

    var environment = new StandardEnvironment();
    // addFirst puts this source ahead of the system properties and environment variables that
    // StandardEnvironment already holds, so its value wins.
    environment.getPropertySources()
        .addFirst(new MapPropertySource("example", Map.of("spring.application.name", "pedidos-service")));

    try {
      var snapshot = new DefaultRabbitAuditSnapshotResolver(environment).resolve();
      System.out.println("Snapshot: " + snapshot);
      var headers = RabbitAuditHeaders.toHeaders(snapshot);
      System.out.println("X-Audit headers: " + headers);
      System.out.println("Back from headers: " + RabbitAuditHeaders.fromHeaders(headers));

      var error = new ErrorMessage(new IllegalArgumentException("Pedido inválido"), HttpStatus.BAD_REQUEST, "/pedidos/42");
      error.setViolations(Set.of(new EloViolation("cpf", "CPF inválido")));
      var mapper = MappingConverters.configureObjectMapper(new ObjectMapper());
      System.out.println("Error body: " + mapper.writeValueAsString(error));
    } finally {
      // Clears the headers and authentication set above, even when printing fails, so they do not
      // stay on the thread.
      HeaderContextHolder.resetHeaders();
      SecurityContextHolder.clearContext();
    }
  }
}
