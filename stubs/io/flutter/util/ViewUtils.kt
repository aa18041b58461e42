/*
 * Stand-in for Flutter's ViewUtils: finds the Activity behind a Context.
 */
package io.flutter.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ViewUtils {
    @JvmStatic
    fun getActivity(context: Context?): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> getActivity(context.baseContext)
        else -> null
    }
}
