package com.zoho.creator.framework.model.components.report

/**
 * What a record summary is fetched for: shown, printed or exported.
 */
enum class ZCActionType {
    VIEW,
    PRINT,
    EXPORT
}
