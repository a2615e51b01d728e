package com.calvodex.appcreator.sectionlist

/**
 * An error that the section list of an application screen shows in place of its list.
 */
abstract class ErrorData

/** An error with a message of its own, shown as the section list's message. */
class GenericError(private val message: String) : ErrorData() {
    fun getMessage(): String = message
}

/** The work application's setup has not been completed; the list shows the setup message. */
class WorkAppSetupInCompleteError : ErrorData()
