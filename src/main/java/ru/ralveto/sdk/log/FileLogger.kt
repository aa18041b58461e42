/*
 * Writes SDK log entries to a timestamped text file in the app's files directory, as an ILogger.
 * Each d or e call goes to logToFile, which gets the file through getLogFile. On the first call,
 * or the first after a failed write, createLogFile makes the directory and a new file and sets
 * canSaveToFile. Each entry gets a millisecond timestamp, the tag and "/D" or "/E", and is
 * followed by a stack trace when an error is passed. Write failures are reported to logcat instead
 * of being thrown.
 */
package ru.ralveto.sdk.log

import android.content.Context
import android.text.format.DateFormat
import android.util.Log
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter

class FileLogger(context: Context) : ILogger {

    /**
     * Read only when a new file is created, so a change takes effect on the next file creation,
     * not for the file already in use.
     */
    var path: String = context.filesDir.toString() + "/logs"
    private var logFile: File? = null
    /**
     * Set only in createLogFile; logToFile appends only while it is true, although it still calls
     * getLogFile first.
     */
    private var canSaveToFile: Boolean = false

    override fun d(tag: String, message: String) {
        logToFile(Log.DEBUG, tag, message)
    }

    override fun e(tag: String, message: String) {
        logToFile(Log.ERROR, tag, message)
    }

    override fun e(tag: String, message: String, error: Throwable) {
        logToFile(Log.ERROR, tag, message, error)
    }

    /**
     * Resolution is one second, so two files created within the same second share a name;
     * createNewFile then leaves the existing file, and appending continues in it.
     */
    private fun createFilename(): String {
        return DateFormat.format(
            "yyyy-MM-dd-HH-mm-ss",
            System.currentTimeMillis()
        ).toString() + "-log.txt"
    }

    private fun logToFile(priority: Int, tag: String, message: String, error: Throwable? = null) {
        val logFile = getLogFile(tag)

        if (canSaveToFile) {
            try {
                var formattedString =
                    DateFormat.format("yyyy-MM-dd HH:mm:ss:SSS", System.currentTimeMillis())
                        .toString() + " " + tag + " " + getPriority(priority) + " : " + message
                // The string always holds at least the timestamp, so last() cannot fail; a message
                // that already ends in a newline gets no second one.
                if (formattedString.last() != '\n') formattedString += '\n'
                logFile.appendText(formattedString)
                if (error != null) {
                    val sw = StringWriter()
                    val pw = PrintWriter(sw)
                    error.printStackTrace(pw)
                    val stackTrace = sw.toString()
                    logFile.appendText(stackTrace)
                }
            } catch (e: Exception) {
                // Forces a new log file to be created on the next write
                this.logFile = null
                Log.e(tag, "Failed to write file: ${e.message}")
                return
            }
        }
    }

    private fun getPriority(priority: Int): String {
        return when (priority) {
            // Every priority other than ERROR, including DEBUG, is labelled "/D".
            Log.ERROR -> "/E"
            else -> "/D"
        }
    }

    private fun getLogFile(tag: String): File {
        // Caches the created file in the field, so later calls reuse it until a failed write
        // resets the field to null.
        return logFile ?: createLogFile(tag).also { logFile = it }
    }

    private fun createLogFile(tag: String): File {
        val dir = File(path)
        // If the directory cannot be made, the flag is cleared, but the attempt below still runs
        // and decides the final value.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(tag, "Failed to make dirs for path $dir")
            canSaveToFile = false
        }
        val file = File(dir.toString() + "/" + createFilename())
        try {
            // A false return for an already existing file does not count as failure; only an
            // exception clears the flag.
            file.createNewFile()
            canSaveToFile = true
        } catch (e: Exception) {
            Log.e(tag, e.message, e)
            canSaveToFile = false
        }
        return file
    }
}
