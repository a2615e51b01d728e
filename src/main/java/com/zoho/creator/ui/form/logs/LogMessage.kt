/*
 * Formats one log line when constructed, stamping the current time before place and message and
 * ending with a newline so appended entries stay separate.
 */
package com.zoho.creator.ui.form.logs

import java.util.Date

class LogMessage(private val occurredPlace: String, private val logMessage: String) {

    val message: String

    init {
        val date: Date = Date()
        message = ("Time: " + date.toString()
                + "  Place: " + occurredPlace
                + "    Message: " + logMessage
                + "\n")

    }

}
