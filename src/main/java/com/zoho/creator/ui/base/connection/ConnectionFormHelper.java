package com.zoho.creator.ui.base.connection;

/**
 * The form module's screen for the parameters of a connection's authorization, as the base
 * module hosts it (FormModuleUIHelper.getConnectionFormHelper).
 */
public interface ConnectionFormHelper {
}
