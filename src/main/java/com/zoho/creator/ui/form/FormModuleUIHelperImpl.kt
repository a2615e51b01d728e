package com.zoho.creator.ui.form

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionForm
import com.zoho.creator.ui.base.connection.ConnectionFormClientHelper
import com.zoho.creator.ui.base.connection.ConnectionFormHelper
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper
import com.zoho.creator.ui.base.interfaces.SignOutCallbackForModule

/**
 * The form module's part for the base module: the connection form that asks for a connection's
 * authorization parameters, and whether a screen shows a form.
 */
class FormModuleUIHelperImpl : FormModuleUIHelper {

    /** The form module keeps nothing for the user. */
    override fun getModuleSignOutHelper(): SignOutCallbackForModule? = null

    override fun getConnectionFormHelper(
        activity: AppCompatActivity,
        zcApplication: ZCApplication,
        connection: ZCConnection,
        zcConnectionForm: ZCConnectionForm,
        connectionFormClientHelper: ConnectionFormClientHelper
    ): ConnectionFormHelper? = ConnectionFormFragment(connection, zcApplication, zcConnectionForm, connectionFormClientHelper)

    override fun isFormScreen(activity: AppCompatActivity, fragment: Fragment?): Boolean =
        activity is FormActivity || isFormFragment(fragment)

    /** The form's screen closes: what it was to open after the submit is not there. */
    override fun handleUnableToOpenUrl(activity: Activity) {
        if (activity is FormActivity) {
            activity.finish()
        }
    }

    override fun isFormFragment(fragment: Fragment?): Boolean = fragment is FormFragment
}
