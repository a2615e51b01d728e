package com.zoho.creator.framework.model.workflow

/**
 * Makes the tasks that carry messages: an info task keeps its messages apart, an alert shows
 * them as one message, one line each.
 */
object TaskFactory {

    @JvmStatic
    fun createInfoTask(messages: List<CharSequence>, title: CharSequence?): Task {
        return InfoTask(ArrayList(messages), title)
    }

    @JvmStatic
    fun createAlertTask(messages: List<CharSequence>): Task {
        return AlertTask(messages.joinToString("\n"))
    }
}
