package com.zoho.creator.framework.utils

/**
 * How far the fetch of some data has gone. Parcelled by ordinal.
 */
enum class ZCDataFetchState {
    NOT_FETCHED,
    IN_PROGRESS,
    DATA_FETCHED
}
