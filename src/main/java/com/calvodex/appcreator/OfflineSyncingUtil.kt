package com.calvodex.appcreator

import android.content.Context
import androidx.work.WorkManager
import com.zoho.creator.framework.api.FormAPI
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.network.NetworkUtil
import com.zoho.creator.framework.utils.JSONParserNew
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil
import com.zoho.creator.ui.base.OfflineHelper
import java.io.File

/**
 * The offline syncing of components: storing a form or a report on the device (the offline setup
 * service and AutoSyncWorker) and the WorkManager task that keeps them fresh.
 */
object OfflineSyncingUtil {

    /** The unique name of AutoSyncWorker's task (MobileUtil.createOfflineFormAccessSchedule). */
    const val OFFLINE_FORM_ACCESS_SCHEDULE = "OFFLINE_FORM_ACCESS_SCHEDULE"

    /** Removes the scheduled sync of offline components, as at sign-out. */
    fun removeSyncTaskInWorkManager(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(OFFLINE_FORM_ACCESS_SCHEDULE)
    }

    /**
     * Stores the component for offline use from the server: a report's records go into its
     * offline table (zcViewOffline_...), a form's meta into its meta file and its offline entries
     * table; either is listed in table_names as stored offline. shouldSetupInitially tells the
     * helper that this is the component's first download. A failed request throws ZCException
     * (the helper is told of it too); a cancel through the helper stops before anything is kept.
     */
    @Throws(ZCException::class)
    fun storeComponentOffline(context: Context, app: ZCApplication, component: ZCComponent, offlineHelper: OfflineHelper,
                              shouldSetupInitially: Boolean) {
        val recordsDBHelper = ZOHOCreator.getRecordDBHelper()
            ?: throw ZCException(context.getString(R.string.an_error_has_occured), 2, "No records database")
        val owner = app.appOwner ?: ""
        val appLinkName = app.appLinkName ?: ""
        val tableName = recordsDBHelper.getSavedViewTableName(owner, appLinkName, component.componentLinkName)
        offlineHelper.initialDownloadStarted(tableName, if (shouldSetupInitially) 1 else 0, false)
        try {
            val now = System.currentTimeMillis()
            val environment = app.currentEnvironment.name
            when (component.type) {
                ZCComponentType.REPORT -> {
                    val download = ZOHOCreatorReportUtil.downloadForOffline(app, component)
                    if (offlineHelper.isCancelled(tableName)) {
                        return
                    }
                    ZOHOCreatorReportUtil.storeOffline(download, tableName)
                    recordsDBHelper.insertViewDetails(tableName, download.report, app)
                    recordsDBHelper.insertTableNames(owner, appLinkName, component.componentLinkName, environment, tableName,
                        tableName, ZCComponentType.REPORT.name, now, true, now)
                }
                ZCComponentType.FORM -> {
                    val form = downloadFormForOffline(app, component)
                    if (offlineHelper.isCancelled(tableName)) {
                        return
                    }
                    form.componentID = component.componentID
                    recordsDBHelper.createTableForOfflineSubmissions(form, false, form)
                    recordsDBHelper.updateFormLastSyncedTime(owner, appLinkName, component.componentLinkName, environment, now)
                }
                else -> throw ZCException(context.getString(R.string.an_error_has_occured), 2,
                    "No offline storing for " + component.type)
            }
            offlineHelper.setProgress(tableName, 100, false)
            offlineHelper.setFinished(tableName, true)
        } catch (e: ZCException) {
            offlineHelper.setErrorOccurred(tableName, e)
            throw e
        }
    }

    /**
     * The form's offline meta from the server, kept in the meta file that
     * ZOHOCreatorNew.getSelectedFormV2 reads when the network is gone.
     */
    @Throws(ZCException::class)
    private fun downloadFormForOffline(app: ZCApplication, component: ZCComponent): ZCForm {
        val appLinkName = app.appLinkName ?: ""
        val owner = app.appOwner ?: ""
        val response = NetworkUtil.postURLUsingGETMethod(
            FormAPI.V2.formMetaURL(appLinkName, component.componentLinkName, owner, 1, null, true, app), "FormMetaV2Api")
        val form = JSONParserNew.parseForFormV2(app, response, appLinkName, owner, null, false, false)
            ?: throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2, "Offline form meta")
        ZOHOCreator.writeResponseToFile(response,
            File(ZOHOCreator.filesDir + "/" + appLinkName + "_" + owner + "_" + component.componentLinkName + "_meta.json"))
        return form
    }
}
