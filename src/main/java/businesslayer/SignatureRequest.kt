/*
 * Hashes the app's package name with SignatureHasher, getting the Context from ServiceLocator on
 * first use.
 */
package businesslayer

import android.content.Context
import core.ServiceLocator
import core.SignatureHasher

class SignatureRequest : BaseRequest<String>() {
    private val context: Context by lazy { ServiceLocator.get(Context::class.java) }
    private val signatureHasher = SignatureHasher()
    override fun execute(): String {
        return signatureHasher.hash(context.packageName)
    }
}
