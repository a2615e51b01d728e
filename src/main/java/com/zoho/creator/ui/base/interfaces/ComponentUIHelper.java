package com.zoho.creator.ui.base.interfaces;

/**
 * What every component module (form, report, page) offers the base module. Written in Java so
 * that Kotlin callers read getModuleSignOutHelper() as the property moduleSignOutHelper.
 */
public interface ComponentUIHelper {

    /** The module's part of sign-out, or null when the module keeps nothing for the user. */
    SignOutCallbackForModule getModuleSignOutHelper();
}
