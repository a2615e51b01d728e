package com.zoho.creator.framework.model.components

import java.util.Locale

/**
 * The kinds of component an application's sections hold.
 */
enum class ZCComponentType {
    FORM,
    REPORT,
    PAGE,
    ZML_PAGE,
    MAP,
    APPROVALS_PENDING,
    APPROVALS_COMPLETED,
    UNKNOWN;

    companion object {

        /** The report_type of a map report; every other report_type (1 = list, ...) is a report. */
        private const val MAP_REPORT_TYPE = 7

        /**
         * The kind of a component as the /api/v2 answers number it: "type" 1 form, 2 report
         * (a map when report_type is the map's), 3 page (a ZML page, as every page opened by
         * link is). Any other type is UNKNOWN.
         */
        @JvmStatic
        fun getComponentType(type: Int, reportType: Int): ZCComponentType {
            return when (type) {
                1 -> FORM
                2 -> if (reportType == MAP_REPORT_TYPE) MAP else REPORT
                3 -> ZML_PAGE
                else -> UNKNOWN
            }
        }

        /**
         * The kind of a component of the approvals section, which the server names by link name
         * only: "pending" or "completed" (or the fixed "zc_pending" / "zc_completed" that the app
         * gives them). Any other name is UNKNOWN.
         */
        @JvmStatic
        fun getComponentType(linkName: String?): ZCComponentType {
            return when (linkName?.lowercase(Locale.US)) {
                "pending", "zc_pending" -> APPROVALS_PENDING
                "completed", "zc_completed" -> APPROVALS_COMPLETED
                else -> UNKNOWN
            }
        }
    }
}
