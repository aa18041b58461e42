/*
 * Provider that returns a new DefaultStore on every call.
 */
package app.inject

import app.data.DefaultStore
import app.provider.Provider

object DefaultStoreFactory : Provider<DefaultStore> {

    override fun invoke(): DefaultStore {
        return DefaultStore()
    }
}
