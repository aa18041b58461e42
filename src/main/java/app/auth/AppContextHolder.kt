/*
 * Wraps an application Context so it can be passed as a ContextHolder.
 */
package app.auth

import android.content.Context

class AppContextHolder(val context: Context) : ContextHolder
