package com.zoho.creator.ui.base.interfaces

import androidx.appcompat.app.AppCompatActivity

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
}
