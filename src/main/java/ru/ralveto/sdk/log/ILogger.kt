package ru.ralveto.sdk.log

import android.util.Log

/**
 * A destination for the SDK's log lines; GidLogger hands each line to every registered one.
 */
interface ILogger {
    fun d(tag: String, message: String)
    fun e(tag: String, message: String)
    fun e(tag: String, message: String, error: Throwable)
}

/**
 * Writes to logcat; GidLogger adds it while debug is on.
 */
object SimpleLogger : ILogger {
    override fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    override fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    override fun e(tag: String, message: String, error: Throwable) {
        Log.e(tag, message, error)
    }
}
