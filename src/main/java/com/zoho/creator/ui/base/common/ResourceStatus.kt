/*
 * Marks whether a Resource is still loading, has finished with its data, or has failed with an
 * exception.
 */
package com.zoho.creator.ui.base.common

enum class ResourceStatus {
    LOADING,
    SUCCESS,
    ERROR
}
