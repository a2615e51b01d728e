package com.zoho.creator.framework.model;

/**
 * A customer portal as the server's client details describe it.
 */
public class ZCPortal {

    private long portalID;
    private String portalDomainWithoutPrefix;
    private String mobilePortalURL;

    public long getPortalID() {
        return portalID;
    }

    public String getPortalDomainWithoutPrefix() {
        return portalDomainWithoutPrefix;
    }

    public String getMobilePortalURL() {
        return mobilePortalURL;
    }
}
