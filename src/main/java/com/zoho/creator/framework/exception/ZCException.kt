/*
 * Defines the framework's exception, which carries a numeric error type, an optional API status
 * code and log message, and optionally the failed API call and user action. The Throwable
 * constructor wraps any error as type 14 and reuses its message and stack trace. The
 * message-and-type constructors remap some types to 6 once components have been accessed, and they
 * flag the no-network message. setApiDetails is called after construction and feeds
 * getApiDetailsForCodesignedApp.
 */
package com.zoho.creator.framework.exception

import com.zoho.creator.framework.utils.ZCAPI
import com.zoho.creator.framework.utils.ZOHOCreator
import java.io.PrintWriter
import java.io.StringWriter

class ZCException : Exception {
    private var apiAction: String? = null
    var isIOException = false
    var zcApi: ZCAPI? = null
        private set
    var type = 2
        private set
    private var customMessageToApped = ""
    private var exceptionOccurredClassName = ""
    var apiStatusCode = -1
        private set
    var logMessage: String? = null
        private set
    var isNetworkUnAvailableException = false
        private set
    var responseCode = 0
        internal set

    // Type 14 wraps another exception, so its class name and message are appended
    override val message: String?
        get() = if (type == 14) {
            // For example, wrapping IOException("timeout") with "Sync failed" gives "Sync
            // failed\nOriginal Exception:\njava.io.IOException: timeout".
            customMessageToApped + "\n" + "Original Exception:" + "\n" + exceptionOccurredClassName + ": " + super.message
        } else {
            super.message
        }

    /**
     * Only the cause's message reaches the base class, so the wrapped error is kept as its class
     * name and copied stack trace, not as getCause().
     */
    constructor(customMessageToAppend: String, cause: Throwable) : super(cause.message) {
        this.customMessageToApped = customMessageToAppend
        this.exceptionOccurredClassName = cause.javaClass.name
        this.setStackTrace(cause.stackTrace)
        this.type = 14
    }

    @JvmOverloads
    constructor(message: String, type: Int, logMessage: String? = null) : this(message, type, -1, logMessage)

    constructor(message: String, type: Int, apiStatusCode: Int, logMessage: String?) : super(message) {
        val hasAccessedComponent = ZOHOCreator.accessedComponents
        // Once components have been accessed, these error types are reported as type 6
        this.type =
            if ((hasAccessedComponent!!) && (type == 2 || type == 5 || type == 7 || type == 8)) {
                6
            } else {
                type
            }
        this.apiStatusCode = apiStatusCode
        this.logMessage = logMessage
        // Reads the argument rather than the remapped field; type 1 is never remapped, so the two
        // agree. Only an exact match with the localized no-network string sets the flag.
        if (type == 1 && ZOHOCreator.resourceString.getString(
                "no_network_connection"
            ) == message
        ) {
            this.isNetworkUnAvailableException = true
        }
    }

    fun getApiDetailsForCodesignedApp(): String? {
        // Both values come only from setApiDetails, so this stays null until that call has set a
        // non-null ZCAPI.
        return if (zcApi == null || apiAction == null) {
            null
        } else {
            val details = "--------------- User Action Info ---------------" + "\n" + "Action: $apiAction"
            details + "\n" + zcApi!!.getZCAPIDetails(true)
        }
    }
    /**
     * Returns this so the call can be chained onto a new exception before it is thrown.
     */
    fun setApiDetails(apiAction: String, zcApi: ZCAPI?): ZCException {
        this.apiAction = apiAction
        this.zcApi = zcApi
        return this
    }

    companion object {

        /**
         * Prints the whole stack trace, including causes, into a string.
         */
        fun getTrace(ex: Exception): String {
            val errors = StringWriter()
            ex.printStackTrace(PrintWriter(errors))
            return errors.toString()
        }
    }
}
