package br.com.ralronex.core.utils;

import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import lombok.experimental.UtilityClass;

/**
 * Reads claims of the current access token, as {@link SecurityUtils#getAccessToken()} gives it.
 */
@UtilityClass
public class TokenReaderUtils {

  /**
   * The claim is a map, such as Keycloak's "impersonator" {id, username}. Null when the token, the
   * claim or the key is absent.
   */
  @Nullable
  public static String getStringFromMapClaim(String claim, String key) {
    return SecurityUtils.getAccessToken()
        .map(token -> token.getOtherClaims().get(claim))
        .filter(Map.class::isInstance)
        .map(value -> ((Map<?, ?>) value).get(key))
        .map(Objects::toString)
        .orElse(null);
  }

  /**
   * Null unless the token is a service account's.
   */
  @Nullable
  public static String getStringClaimForServiceAccount(String claim) {
    var accessToken = SecurityUtils.getAccessToken();

    if (!SecurityUtils.isServiceAccount(accessToken)) {
      return null;
    }

    return accessToken.map(token -> token.getOtherClaims().get(claim))
        .map(Objects::toString)
        .orElse(null);
  }
}
