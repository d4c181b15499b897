package br.com.ralronex.core.audit;

import org.apache.commons.lang3.StringUtils;

/**
 * Shared audit fields populated from request context and authentication metadata.
 */
public interface AuditData {

    /** Default user name when none is resolved. */
    String SYSTEM_USER = "SYSTEM";

    /** Default client IP for non-remote invocations. */
    String LOCALHOST = "LOCALHOST";

    /**
     * Gets the authenticated user id.
     *
     * @return subject or user id, or null when not available
     */
    String getUserId();

    /**
     * Sets the authenticated user id.
     *
     * @param userId subject or user id
     */
    void setUserId(String userId);

    /**
     * Gets the username.
     *
     * @return username for audit attribution
     */
    String getUserName();

    /**
     * Sets the username.
     *
     * @param userName username for audit attribution
     */
    void setUserName(String userName);

    /**
     * Gets the user display name.
     *
     * @return display name
     */
    String getName();

    /**
     * Sets the user display name.
     *
     * @param name display name
     */
    void setName(String name);

    /**
     * Gets the authentication realm name.
     *
     * @return realm name
     */
    String getRealmName();

    /**
     * Sets the authentication realm name.
     *
     * @param realmName realm name
     */
    void setRealmName(String realmName);

    /**
     * Gets the active UI view path.
     *
     * @return active view path
     */
    String getActiveView();

    /**
     * Sets the active UI view path.
     *
     * @param activeView active view path
     */
    void setActiveView(String activeView);

    /**
     * Gets the opened screens.
     *
     * @return opened screens
     */
    String getOpenedScreens();

    /**
     * Sets the opened screens.
     *
     * @param openedScreens opened screens
     */
    void setOpenedScreens(String openedScreens);

    /**
     * Gets the operating system user name from the client.
     *
     * @return OS user name
     */
    String getOsUser();

    /**
     * Sets the operating system user name from the client.
     *
     * @param osUser OS user name
     */
    void setOsUser(String osUser);

    /**
     * Gets the client id.
     *
     * @return client id
     */
    String getClientId();

    /**
     * Sets the client id.
     *
     * @param clientId client id
     */
    void setClientId(String clientId);

    /**
     * Gets the impersonator user id.
     *
     * @return impersonator user id
     */
    String getImpersonatorId();

    /**
     * Sets the impersonator user id.
     *
     * @param impersonatorId impersonator user id
     */
    void setImpersonatorId(String impersonatorId);

    /**
     * Gets the impersonator username.
     *
     * @return impersonator username
     */
    String getImpersonatorUserName();

    /**
     * Sets the impersonator username.
     *
     * @param impersonatorUserName impersonator username
     */
    void setImpersonatorUserName(String impersonatorUserName);

    /**
     * Gets the client host from service account claims.
     *
     * @return client host
     */
    String getClientHost();

    /**
     * Sets the client host from service account claims.
     *
     * @param clientHost client host
     */
    void setClientHost(String clientHost);

    /**
     * Gets the client address from service account claims.
     *
     * @return client address
     */
    String getClientAddress();

    /**
     * Sets the client address from service account claims.
     *
     * @param clientAddress client address
     */
    void setClientAddress(String clientAddress);

    /**
     * Gets the remote IP address.
     *
     * @return remote IP address
     */
    String getRemoteIpAddress();

    /**
     * Sets the remote IP address.
     *
     * @param remoteIpAddress remote IP address
     */
    void setRemoteIpAddress(String remoteIpAddress);

    /**
     * Gets the audit revision message.
     *
     * @return revision message
     */
    String getRevisionMessage();

    /**
     * Sets the audit revision message.
     *
     * @param revisionMessage revision message
     */
    void setRevisionMessage(String revisionMessage);

    /**
     * Gets the originating application name.
     *
     * @return application name
     */
    String getApplication();

    /**
     * Sets the originating application name.
     *
     * @param application application name
     */
    void setApplication(String application);

    /**
     * Copies all shared audit fields into the target, defaulting a blank user name to
     * {@link #SYSTEM_USER} and a blank remote IP address to {@link #LOCALHOST}.
     *
     * @param target audit data target to populate
     * @return the updated target
     * @param <T> audit data implementation type
     */
    default <T extends AuditData> T copyTo(T target) {
        target.setUserId(getUserId());
        target.setUserName(StringUtils.defaultIfBlank(getUserName(), SYSTEM_USER));
        target.setName(getName());
        target.setRealmName(getRealmName());
        target.setActiveView(getActiveView());
        target.setOpenedScreens(getOpenedScreens());
        target.setOsUser(getOsUser());
        target.setClientId(getClientId());
        target.setImpersonatorId(getImpersonatorId());
        target.setImpersonatorUserName(getImpersonatorUserName());
        target.setClientHost(getClientHost());
        target.setClientAddress(getClientAddress());
        target.setRemoteIpAddress(StringUtils.defaultIfBlank(getRemoteIpAddress(), LOCALHOST));
        target.setRevisionMessage(getRevisionMessage());
        target.setApplication(getApplication());
        return target;
    }

}
