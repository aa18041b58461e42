package app.injection

import provider.Provider
import app.timeout.TimeoutRegistry
import storage.LocalStore

class LocalStoreProvider : Provider<LocalStore> {

    override fun invoke(): LocalStore {
        // Returns a new TimeoutRegistry each call; callers cache the first one.
        return TimeoutRegistry()
    }

    companion object {
        val instance = LocalStoreProvider()
    }
}
