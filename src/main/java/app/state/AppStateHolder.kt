package app.state

import runtime.Store
import runtime.Stores

object AppStateHolder {
    // Default value is null until one is provided
    private val store: Store<Set<StoreEntry>?> = Stores.create { null }

    fun getStore(): Store<Set<StoreEntry>?> = store
}
