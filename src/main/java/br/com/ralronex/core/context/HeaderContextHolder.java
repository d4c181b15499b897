/*
 * Keeps the current request's header values in a per-thread map and offers typed lookups over it.
 * setHeaders copies its input into a case-insensitive map, so "X-FORWARDED-FOR" and
 * "x-forwarded-for" reach the same entry; addHeader creates that map lazily. Every getter reads
 * the same thread-local and copes with it being unset, returning an empty string, null or an empty
 * Optional. Values stay on the thread until resetHeaders removes them, so a reused thread
 * otherwise keeps the previous request's headers.
 */
package br.com.ralronex.core.context;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.core.NamedInheritableThreadLocal;
import org.springframework.util.LinkedCaseInsensitiveMap;

public class HeaderContextHolder {

  /**
   * Threads started while a value is set inherit the same map reference, so addHeader in either
   * thread is visible to both.
   */
  private static final ThreadLocal<Map<String, String>> INHERITABLE_HEADER_HOLDER = new NamedInheritableThreadLocal<>("Header Context Holder");

  public static final String X_FORWARDED_HOST = "x-forwarded-host";
  public static final String X_FORWARDED_FOR = "X-FORWARDED-FOR";
  public static final String REMOTE_ADDRESS = "REMOTE_ADDRESS";
  public static final String X_AUTHORIZATION = "X-AUTHORIZATION";
  /**
   * Underscore spelling, read only as a fallback in getXAuthorization.
   */
  static final String X_AUTHORIZATION_LEGACY = "X_AUTHORIZATION";
  public static final String USERNAME = "username";
  public static final String APP_APPLICATION = "X-APP-Application";
  public static final String APP_MODULO = "X-APP-Modulo";
  public static final String APP_ENVIRONMENT = "X-APP-Environment";
  public static final String APP_TENANT_ID = "X-APP-Tenant-ID";
  public static final String X_REALM_NAME = "X-Realm-Name";
  public static final String X_TENANT_HOST = "X-Tenant-Host";

  public static void resetHeaders() {
    INHERITABLE_HEADER_HOLDER.remove();
  }

  /**
   * Replaces the whole map, dropping earlier addHeader entries; copying keeps later changes to the
   * caller's map out. headers must not be null.
   */
  public static void setHeaders(Map<String, String> headers) {
    Map<String, String> map = new LinkedCaseInsensitiveMap<>();
    map.putAll(headers);
    INHERITABLE_HEADER_HOLDER.set(map);
  }

  /**
   * An existing key that differs only in letter case is overwritten, not duplicated.
   */
  public static void addHeader(String key, String value) {
    if (INHERITABLE_HEADER_HOLDER.get() == null) {
      setHeaders(new LinkedCaseInsensitiveMap<>());
    }
    INHERITABLE_HEADER_HOLDER.get().put(key, value);
  }

  /**
   * Returns the live map, not a copy; null when nothing was set on this thread or inherited.
   */
  public static Map<String, String> getHeaders() {
    return INHERITABLE_HEADER_HOLDER.get();
  }

  /**
   * A non-blank X-Forwarded-For wins and is returned as is, e.g. "a, b" is not split; otherwise
   * the REMOTE_ADDRESS entry, which may be null. The empty string comes only when there is no map.
   */
  public static String getRemoteAddress() {
    var headers = getHeaders();
    if (Objects.nonNull(headers)) {
      var remoteAddr = headers.get(X_FORWARDED_FOR);
      if (StringUtils.isNotBlank(remoteAddr)) {
        return remoteAddr;
      }
      return headers.get(REMOTE_ADDRESS);
    }
    return "";
  }

  @Nullable
  public static String getXAuthorization() {
    var headers = getHeaders();
    if(Objects.isNull(headers)) {
      return null;
    }
    // The legacy header is used only when the primary one is null; a blank primary value is
    // returned unchanged.
    return ObjectUtils.defaultIfNull(
        headers.get(X_AUTHORIZATION),
        headers.get(X_AUTHORIZATION_LEGACY)
    );
  }

  @Nullable
  public static String getXAuthorizationToken() {
    var token = getXAuthorization();
    if (Objects.isNull(token))
      return null;
    // replace removes every case-sensitive "Bearer " occurrence; "bearer x" stays as is, and a
    // value without the prefix is returned unchanged.
    return token.replace("Bearer ", "");
  }

  /**
   * Empty both when no map is set and when the header is absent.
   */
  public static Optional<String> getApplication() {
    return Optional.ofNullable(HeaderContextHolder.getHeaders())
        .map(h -> h.get(HeaderContextHolder.APP_APPLICATION));
  }

  public static Optional<String> getAppEnvironment() {
    return Optional.ofNullable(HeaderContextHolder.getHeaders())
        .map(h -> h.get(HeaderContextHolder.APP_ENVIRONMENT));
  }

  public static Optional<String> getAppModulo() {
    return Optional.ofNullable(HeaderContextHolder.getHeaders())
        .map(h -> h.get(HeaderContextHolder.APP_MODULO));
  }

  public static Optional<String> getAppTenantId() {
    return Optional.ofNullable(HeaderContextHolder.getHeaders())
        .map(h -> h.get(HeaderContextHolder.APP_TENANT_ID));
  }
}
