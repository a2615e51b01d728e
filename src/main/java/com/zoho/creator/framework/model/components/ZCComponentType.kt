package com.zoho.creator.framework.model.components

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
    UNKNOWN
}
