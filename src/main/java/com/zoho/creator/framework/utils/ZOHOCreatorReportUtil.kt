package com.zoho.creator.framework.utils

import com.zoho.creator.framework.model.components.form.ZCField

/**
 * Report helpers for requests about one record's file: which record the file belongs to, and
 * the parameters that say so.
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
}
