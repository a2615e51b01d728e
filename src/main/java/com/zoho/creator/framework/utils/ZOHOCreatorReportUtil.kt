package com.zoho.creator.framework.utils

import com.zoho.creator.framework.api.ReportAPI
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.network.NetworkUtil
import org.json.JSONException
import org.json.JSONObject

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
     * (ReportAPI.V2.viewURL); a failed request or an error answer throws.
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun loadRecords(zcReport: ZCReport) {
        val response = NetworkUtil.postURLUsingGETMethod(ReportAPI.V2.viewURL(zcReport.zCApp, zcReport.componentLinkName), "Load Report")
        parseReportV2(zcReport, response)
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
}
