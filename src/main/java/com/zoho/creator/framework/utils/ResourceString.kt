package com.zoho.creator.framework.utils

import android.content.Context

/**
 * The framework's messages, read by name from the app's string resources.
 */
class ResourceString(private val context: Context) {

    fun getString(name: String): String {
        val resources = context.resources
        val id = resources.getIdentifier(name, "string", context.packageName)
        return if (id == 0) name else resources.getString(id)
    }
}
