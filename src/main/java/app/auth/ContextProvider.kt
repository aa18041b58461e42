/*
 * Supplies the Android Context by asking Inject.single for the Context class.
 */
package app.auth

import android.content.Context
import de.Inject

object ContextProvider : () -> Context {
    override fun invoke(): Context {
        return Inject.single(Context::class.java)
    }
}
