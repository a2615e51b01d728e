/*
 * Holds a portal's details as plain fields: the nine-argument constructor fills the addresses,
 * names, ids and sign-in flag, while the SAML flag, workspace id, server domain and status come
 * only through setters afterwards. A second constructor marks a failed lookup, keeping its status
 * and putting the message where the display name goes, so getAppDisplayName then returns that
 * message. Getters return the fields as stored, with no checks or copies.
 */
package com.zoho.creator.framework.model;

/**
 * A customer portal as the server's portal details describe it: its addresses, its application
 * and workspace, and how users sign in to it.
 */
public class ZCPortal {

    private String mobilePortalURL;
    private long portalID;
    private String portalDomainWithoutPrefix;
    private String workspaceName;
    private String appLinkName;
    private String subDomain;
    private String appId;
    private boolean isSelfSignup;
    private String appDisplayName;
    private String workspaceId;
    private String creatorServerDomain;
    private boolean hasSAMLAuth;
    private String status;

    /**
     * Leaves hasSAMLAuth false and status, workspaceId and creatorServerDomain null until their
     * setters run.
     */
    public ZCPortal(String mobilePortalURL, long portalID, String portalDomainWithoutPrefix, String workspaceName,
                    String appLinkName, String subDomain, String appId, boolean isSelfSignup, String appDisplayName) {
        this.mobilePortalURL = mobilePortalURL;
        this.portalID = portalID;
        this.portalDomainWithoutPrefix = portalDomainWithoutPrefix;
        this.workspaceName = workspaceName;
        this.appLinkName = appLinkName;
        this.subDomain = subDomain;
        this.appId = appId;
        this.isSelfSignup = isSelfSignup;
        this.appDisplayName = appDisplayName;
    }

    /** A portal lookup that failed: its status and message. */
    public ZCPortal(String status, String message) {
        this.status = status;
        // The message reuses the display name field; every other field stays null, zero or false,
        // so getPortalID returns 0.
        this.appDisplayName = message;
    }

    public long getPortalID() {
        return portalID;
    }

    public String getPortalDomainWithoutPrefix() {
        return portalDomainWithoutPrefix;
    }

    public String getMobilePortalURL() {
        return mobilePortalURL;
    }

    public String getWorkspaceName() {
        return workspaceName;
    }

    public String getAppLinkName() {
        return appLinkName;
    }

    /**
     * For a failed lookup this is the message, not an application name.
     */
    public String getAppDisplayName() {
        return appDisplayName;
    }

    public boolean getHasSAMLAuth() {
        return hasSAMLAuth;
    }

    public void setHasSAMLAuth(boolean hasSAMLAuth) {
        this.hasSAMLAuth = hasSAMLAuth;
    }

    public void setWorkspaceId(String workspaceId) {
        this.workspaceId = workspaceId;
    }

    public void setCreatorServerDomain(String creatorServerDomain) {
        this.creatorServerDomain = creatorServerDomain;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
