package com.calvodex.appcreator;

/**
 * A sign-in provider that signs in to one customer portal.
 */
public interface ClientOAuthProviderHelper {

    void setCurrentPortalId(String portalURL, long portalId);
}
