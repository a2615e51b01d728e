package com.zoho.creator.framework.model.components.report

/**
 * What the user chose for a report export: file type and name, records and columns, password,
 * and for a PDF its page set-up, headers and footers (position -> type and value).
 */
class ExportConfig(
    var exportType: String,
    var fileName: String,
    var filterType: Int
) {
    var selectedColumns: List<String>? = null
    var isPasswordProtected = false
    var password: String? = null
    var pdfDisplayType = 1
    var paperSize = 1
    var orientation = 1
    var scalingType = 1
    var scalingValue = 100
    val headers = LinkedHashMap<Int, Pair<Int, String?>>()
    val footers = LinkedHashMap<Int, Pair<Int, String?>>()
    var marginLeft = 0.5
    var marginRight = 0.5
    var marginTop = 0.5
    var marginBottom = 0.5
}
