package com.zoho.creator.framework.utils

import com.zoho.creator.framework.api.ReportAPI
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ZCColumn
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.network.NetworkUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * Report helpers: loading a report's records (ReportAPI.V2.viewURL) and, for requests about one
 * record's file, which record the file belongs to and the parameters that say so.
 */
object ZOHOCreatorReportUtil {

    /**
     * The record that holds the column's value: a column of a related-data block belongs to the
     * block's parent record, any other column to the record itself.
     */
    @JvmStatic
    fun getBaseRecordId(recordId: String, column: ZCField): String {
        return column.baseView?.baseRecordIdForRelatedDataBlockCase ?: recordId
    }

    /**
     * When the column's record is not the base record (a related-data row), the server is told
     * the row's own record as "recLinkID".
     */
    @JvmStatic
    fun getNewAdditionalParamsForReport(recordId: String, column: ZCField): List<BasicNameValuePair> {
        val params = ArrayList<BasicNameValuePair>()
        if (getBaseRecordId(recordId, column) != recordId) {
            params.add(BasicNameValuePair("recLinkID", recordId))
        }
        return params
    }

    @JvmStatic
    fun addAdditionalParamsToURL(params: MutableList<BasicNameValuePair>, additionalParams: List<BasicNameValuePair>) {
        params.addAll(additionalParams)
    }

    /**
     * Loads the report's columns, custom actions and records from the server into zcReport
     * (ReportAPI.V2.viewURL, with the report's search criteria); a failed request or an error
     * answer throws.
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun loadRecords(zcReport: ZCReport) {
        val urlPair = ReportAPI.V2.viewURL(zcReport.zCApp, zcReport.componentLinkName)
        // A saved search picked in the report's history goes as the server's criteria.
        zcReport.searchCriteria?.takeIf { it.isNotBlank() }?.let { urlPair.addParamsToParamList(listOf(BasicNameValuePair("criteria", it))) }
        val response = NetworkUtil.postURLUsingGETMethod(urlPair, "Load Report")
        parseReportV2(zcReport, response)
        zcReport.isShowingOfflineView = false
    }

    /**
     * The viewrecords answer: "report" holds the base form's link name, the columns ("fields",
     * as a form's fields are given) and "custom_actions" (link_name, display_name); "records"
     * holds each record's values by field link name, with its "ID". A code other than 3000 is a
     * ZCException with the server's message.
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun parseReportV2(zcReport: ZCReport, response: String) {
        try {
            val root = JSONObject(response)
            if (root.optInt("code", -1) != 3000) {
                throw ZCException(root.optString("message", ZOHOCreator.resourceString.getString("an_error_has_occured")), 5, "Load Report: code " + root.optInt("code", -1))
            }
            val reportObject = root.getJSONObject("report")
            zcReport.baseFormLinkName = reportObject.optString("base_form")
            val fields = ArrayList<ZCField>()
            val fieldArray = reportObject.optJSONArray("fields")
            for (i in 0 until (fieldArray?.length() ?: 0)) {
                val field = JSONParserNew.parseFieldV2(zcReport.zCApp, fieldArray!!.getJSONObject(i), zcReport.appLinkName,
                    zcReport.baseFormLinkName, zcReport.appOwner, false, null, true, false, false, true) ?: continue
                field.baseView = zcReport
                fields.add(field)
            }
            val customActions = LinkedHashMap<String, String>()
            val actionArray = reportObject.optJSONArray("custom_actions")
            for (i in 0 until (actionArray?.length() ?: 0)) {
                val action = actionArray!!.getJSONObject(i)
                customActions[action.getString("link_name")] = action.optString("display_name", action.getString("link_name"))
            }
            val records = ArrayList<ZCRecord>()
            val recordArray = root.optJSONArray("records")
            for (i in 0 until (recordArray?.length() ?: 0)) {
                JSONParserNew.parseAndSetFieldValuesV2(recordArray!!.getJSONObject(i), fields, true)?.let { records.add(it) }
            }
            zcReport.fields = fields
            zcReport.customActions = customActions
            zcReport.records = records
        } catch (e: JSONException) {
            throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 5, e.message)
        }
    }
    /** A report as downloaded for offline use: the parsed report and the answer it came from. */
    class OfflineDownload(val report: ZCReport, val response: JSONObject)

    /** Loads the report from the server, as loadRecords does, keeping the answer for storeOffline. */
    @JvmStatic
    @Throws(ZCException::class)
    fun downloadForOffline(app: ZCApplication, component: ZCComponent): OfflineDownload {
        val report = ZCReport(app, component.componentName, component.componentLinkName, component.sequenceNumber)
        report.componentID = component.componentID
        val response = NetworkUtil.postURLUsingGETMethod(ReportAPI.V2.viewURL(app, component.componentLinkName), "Load Report")
        parseReportV2(report, response)
        return OfflineDownload(report, JSONObject(response))
    }

    /**
     * Replaces the report's offline table with the downloaded records (one column per field,
     * objects and lists kept as JSON text) and keeps the report's columns in its meta file.
     */
    @JvmStatic
    fun storeOffline(download: OfflineDownload, tableName: String) {
        val dbHelper = ZOHOCreator.getRecordDBHelper()!!
        val columns = download.report.fields.map { field -> ZCColumn().also { it.fieldName = field.fieldName } }
        dbHelper.dropTable(tableName)
        dbHelper.createTable(tableName, download.report, columns)
        val records = download.response.optJSONArray("records") ?: JSONArray()
        for (i in 0 until records.length()) {
            val record = records.getJSONObject(i)
            val values = HashMap<String, String>()
            for (column in columns) {
                val name = column.fieldName ?: continue
                if (record.has(name) && !record.isNull(name)) {
                    values[name] = record.get(name).toString()
                }
            }
            dbHelper.insertValuesIntoTable(tableName, values, record.getString("ID"), i.toString())
        }
        ZOHOCreator.writeResponseToFile(download.response.getJSONObject("report").toString(), offlineMetaFile(download.report))
    }

    /**
     * Loads the report's records from its offline table (as storeOffline left them) and marks it
     * as showing the offline view; false when the report is not stored offline.
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun loadOfflineRecords(zcReport: ZCReport): Boolean {
        val dbHelper = ZOHOCreator.getRecordDBHelper() ?: return false
        val meta = ZOHOCreator.readResponseFromFile(offlineMetaFile(zcReport))
        if (meta == null || dbHelper.getOfflineComponentForReport(zcReport) == null) {
            return false
        }
        val tableName = dbHelper.getSavedViewTableName(zcReport.appOwner ?: "", zcReport.appLinkName ?: "", zcReport.componentLinkName)
        val columns = dbHelper.getTableColumns(tableName).orEmpty().filter { it != "REC_ID" && it != "ROW_ID" }
        val records = JSONArray()
        for ((recId, values) in dbHelper.readValueFromTable(zcReport, columns, tableName, "", 0, Int.MAX_VALUE)) {
            val record = JSONObject().put("ID", recId)
            values?.forEach { (index, value) ->
                record.put(columns[index], offlineValue(value))
            }
            records.put(record)
        }
        parseReportV2(zcReport, JSONObject().put("code", 3000).put("report", JSONObject(meta)).put("records", records).toString())
        zcReport.isShowingOfflineView = true
        return true
    }

    /** A stored value read back: JSON text written by storeOffline as an object or list, any other text as it is. */
    private fun offlineValue(value: String): Any {
        return try {
            val parsed: Any = when {
                value.startsWith("{") -> JSONObject(value)
                value.startsWith("[") -> JSONArray(value)
                else -> return value
            }
            if (parsed.toString() == value) parsed else value
        } catch (e: JSONException) {
            value
        }
    }

    private fun offlineMetaFile(report: ZCReport) =
        File(ZOHOCreator.filesDir + "/" + report.appLinkName + "_" + report.appOwner + "_" + report.componentLinkName + "_report_meta.json")
}
