package br.com.ralronex.core.web.request;

import br.com.ralronex.core.context.HeaderContextHolder;

import java.util.Objects;

import javax.annotation.Nullable;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Read-only view of the request headers that {@link HeaderContextHolder} holds for the thread.
 */
public final class ContextHolder {

  private ContextHolder() {
  }

  public static boolean hasHeadersValue() {
    return ObjectUtils.isNotEmpty(HeaderContextHolder.getHeaders());
  }

  /**
   * Matched without case, as HeaderContextHolder stores the headers. Null when the header is
   * absent or no headers are held.
   */
  @Nullable
  public static String getHeaderValueStr(String name) {
    var headers = HeaderContextHolder.getHeaders();
    return Objects.isNull(headers) ? null : headers.get(name);
  }
}
