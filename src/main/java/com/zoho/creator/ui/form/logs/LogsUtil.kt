/*
 * Appends form log entries to a per-form text file in the user's private directory, and lets
 * callers read the file back or delete it. The constructor creates the file and starts an actor on
 * the given scope. writeLogMessage launches a coroutine that sends each entry to that actor, which
 * appends entries to the file one at a time. If the file could not be created, logFile stays null,
 * so every write and delete does nothing and a read returns an empty string.
 */
package com.zoho.creator.ui.form.logs

import com.zoho.creator.framework.utils.ZCFileUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

class LogsUtil private constructor(private val formName: String, private val scope: CoroutineScope) {

    private val logActor: SendChannel<LogMessage>
    private val fileName: String = "${formName}_FormLogs.txt"
    private var logFile: File? = null

    companion object {
        /**
         * Builds a new instance on each call, so two instances for one form write to the same file
         * through separate actors.
         */
        fun getInstance(formName: String, scope: CoroutineScope): LogsUtil {
            return LogsUtil(formName, scope)
        }
    }

    init {

        try {
            val privateFile = File(ZCFileUtil.userPrivateDirectory, fileName)
            privateFile.createNewFile()
            if (privateFile.exists()) {
                logFile = privateFile
            }
        } catch (e: Exception) {
        }

        // Writes queued messages to the file one at a time.
        logActor = scope.actor {
            for (log in channel) {
                writeLogToFile(log)
            }
        }

    }

    fun writeLogMessage(log: LogMessage) {
        try {
            scope.launch {
                logFile?.let {
                    // Recreates the file if it has been removed since construction, for example by
                    // deleteLogFile, so later entries are still kept.
                    if (it.exists() || it.createNewFile()) {
                        logActor.send(log)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    private suspend fun writeLogToFile(log: LogMessage) {
        try {
            logFile?.let {
                val fw = FileWriter(it, true)
                val pw = PrintWriter(fw)
                pw.write(log.message)
                pw.close()
            }
        } catch (e: Exception) {
        }
    }

    fun deleteLogFile() {
        try {
            logFile?.let {
                if (it.exists()) {
                    it.delete()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun readLogFile(): String {

        // A missing file, a null logFile or a failed read all yield an empty string.
        return try {
            logFile?.let {
                if (it.exists()) {
                    ZOHOCreator.readResponseFromFile(it)
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            null
        } ?: ""

    }

}
