package com.zoho.creator.ui.base

/**
 * Told how a background task ended.
 */
interface TaskListener {
    fun onFailure(e: Exception)
    fun onSuccess(taskResult: Any?)
}
