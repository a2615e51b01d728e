package com.zoho.creator.ui.base.interfaces

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionForm
import com.zoho.creator.ui.base.connection.ConnectionFormClientHelper
import com.zoho.creator.ui.base.connection.ConnectionFormHelper

/**
 * What the form module does for the base module.
 */
interface FormModuleUIHelper : ComponentUIHelper {

    /** The form that asks for the parameters of the connection's authorization. */
    fun getConnectionFormHelper(
        activity: AppCompatActivity,
        zcApplication: ZCApplication,
        connection: ZCConnection,
        zcConnectionForm: ZCConnectionForm,
        connectionFormClientHelper: ConnectionFormClientHelper
    ): ConnectionFormHelper?

    /** Whether the activity (or the fragment in it) shows a form, where an image link downloads for the form. */
    fun isFormScreen(activity: AppCompatActivity, fragment: Fragment?): Boolean

    /** What follows a form's link that cannot be opened. */
    fun handleUnableToOpenUrl(activity: Activity)

    /** Whether the fragment shows a form (a form's print keeps its reload-after-print choice). */
    fun isFormFragment(fragment: Fragment?): Boolean
}
