/*
 * Abstract base activity for update alerts; all three methods have empty bodies.
 */
package com.calvodex.appcreator

import com.zoho.creator.ui.base.ZCBaseActivity

abstract class InAppUpdateActivity: ZCBaseActivity() {
    fun showPendingAppUpdateAlert() {

    }

    fun checkAndShowAppUpdateAlert() {

    }

    fun checkForAppUpdate(alertShowHelper: InAppUpdateAlertShowHelper) {

    }
}
