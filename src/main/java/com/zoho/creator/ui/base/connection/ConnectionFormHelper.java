package com.zoho.creator.ui.base.connection;

import androidx.fragment.app.Fragment;

/**
 * The form module's screen for the parameters of a connection's authorization, as the base
 * module hosts it (FormModuleUIHelper.getConnectionFormHelper). Written in Java because the form
 * fragment implements the getter that Kotlin callers read as a property.
 */
public interface ConnectionFormHelper {

    /** The fragment of the form, which the host puts in its container. */
    Fragment getConnectionFormFragment();

    /** The OAuth screen that the form asked for (ConnectionFormClientHelper) has returned its result. */
    void onOAuthConnectionAuthorizationTaskCompleted(OAuthAuthorizationResult oAuthAuthorizationResult);
}
