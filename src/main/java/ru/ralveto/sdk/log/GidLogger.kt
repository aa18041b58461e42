/*
 * Process-wide facade that passes each log call to every registered ILogger, all with one shared
 * tag. Setting debug to true adds SimpleLogger and setting it to false removes it. addLogger
 * appends a logger and also replaces the tag used by all of them.
 */
package ru.ralveto.sdk.log

import kotlin.properties.Delegates

object GidLogger {

  private var tag: String = "GID_SDK"
  const val DEFAULT_TAG = "GID_SDK"

  // Adds or removes the logcat logger when debug mode changes
  var debug: Boolean by Delegates.observable<Boolean>(
      initialValue = false,
      onChange = { _, _, newValue ->
        if (newValue) {
          // The contains check keeps SimpleLogger from being added twice when debug is set to true
          // repeatedly.
          if (!loggers.contains(SimpleLogger))
            loggers.add(SimpleLogger)
        } else {
          if (loggers.contains(SimpleLogger))
            loggers.remove(SimpleLogger)
        }
      })

  /**
   * debug is still false here, so the list starts empty.
   */
  private val loggers: MutableList<ILogger> = if (debug) mutableListOf(SimpleLogger) else mutableListOf()

  fun d(message: String) {
    loggers.forEach {
      it.d(tag = tag, message = message)
    }
  }

  fun e(message: String) {
    loggers.forEach {
      it.e(tag = tag, message = message)
    }
  }

  fun e(error: Throwable) {
    loggers.forEach {
      it.e(
          tag = tag,
          message = error.message ?: "",
          error = error
      )
    }
  }

  fun e(message: String, error: Throwable) {
    loggers.forEach {
      it.e(tag = tag, message = message, error = error)
    }
  }

  fun addLogger(logger: ILogger, newTag: String = DEFAULT_TAG) {
    loggers.add(logger)
    // The tag is shared, so the last addLogger call sets it for every logger and resets it to
    // DEFAULT_TAG when omitted.
    tag = newTag
  }

  fun getLoggers(): List<ILogger> {
    // Returns the live list with a read-only type, so callers see later additions and removals.
    return loggers
  }
}
