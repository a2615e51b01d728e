package com.zoho.creator.ui.base.interfaces.report

/**
 * A page that holds inline reports: it keeps them, knows the one the user works in, and turns
 * the others' actions off while one of them is in bulk-action mode.
 */
interface InlineReportHelper {
    fun setCurrentZCViewInteface(currentZCViewInterface: ZCViewInterface?)
    fun onBulkActionModeChange(isBulkActionModeEnabled: Boolean, bulkActionEnabledZCViewInterface: ZCViewInterface)
    fun addZCViewInterface(zcviewInterface: ZCViewInterface)
}
