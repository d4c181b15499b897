/*
 * Checks how RabbitAuditSnapshot travels through X-Audit-* message headers and RabbitAuditContext.
 * toHeaders writes a header only for non-blank fields, so a blank field comes back as null.
 * fromHeaders gives null when no audit header is present, and copyTo fills a blank user name or
 * remote IP with the system defaults.
 */
package br.com.ralronex.core.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RabbitAuditHeadersTest {

  @AfterEach
  void clear() {
    RabbitAuditContext.clear();
  }

  @Test
  void carriesASnapshotThroughXAuditHeaders() {
    var snapshot = RabbitAuditSnapshot.builder()
        .userId("u-1")
        .userName("maria.silva")
        .impersonatorUserName("suporte")
        .remoteIpAddress("203.0.113.7")
        .activeView(" ")
        .build();

    var headers = RabbitAuditHeaders.toHeaders(snapshot);

    assertEquals(Map.of(
        "X-Audit-User-Id", "u-1",
        "X-Audit-User-Name", "maria.silva",
        "X-Audit-Impersonator-User-Name", "suporte",
        "X-Audit-Remote-Ip-Address", "203.0.113.7"), headers);
    // The blank activeView was not written, so the snapshot read back holds null there; it is set
    // to null here so the two can be compared as equal.
    snapshot.setActiveView(null);
    assertEquals(snapshot, RabbitAuditHeaders.fromHeaders(headers));
  }

  @Test
  void givesNoSnapshotWithoutAuditHeadersAndNoHeadersWithoutASnapshot() {
    assertNull(RabbitAuditHeaders.fromHeaders(Map.of("content-type", "application/json")));
    // A null map gives null rather than an empty snapshot, while a null snapshot gives an empty
    // map rather than null.
    assertNull(RabbitAuditHeaders.fromHeaders(null));
    assertTrue(RabbitAuditHeaders.toHeaders(null).isEmpty());
  }

  @Test
  void copyToDefaultsABlankUserNameAndRemoteIp() {
    var source = RabbitAuditSnapshot.builder().userId("u-1").userName(" ").application("pedidos").build();

    // copyTo returns the target it filled, so its result can be read directly.
    var copy = source.copyTo(new RabbitAuditSnapshot());

    assertEquals("u-1", copy.getUserId());
    // A blank user name counts as missing, just as an absent remote IP does.
    assertEquals(AuditData.SYSTEM_USER, copy.getUserName());
    assertEquals(AuditData.LOCALHOST, copy.getRemoteIpAddress());
    assertEquals("pedidos", copy.getApplication());
  }

  @Test
  void contextHoldsTheSnapshotUntilCleared() {
    var snapshot = new RabbitAuditSnapshot();

    RabbitAuditContext.set(snapshot);
    assertSame(snapshot, RabbitAuditContext.get());

    RabbitAuditContext.clear();
    assertNull(RabbitAuditContext.get());
  }
}
