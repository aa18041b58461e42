/*
 * Contract for turning error codes and wait times into display strings.
 */
package ru.ralveto.sdk.exceptions

interface IExceptionMessageMatcher {
    fun getThrottledMessage(waitSeconds: Long?): String
    fun getThrottledMessage(message: String, waitSeconds: Int): String
    fun getMessage(error: String?): String
}
