/*
 * Declares a store of named Account objects, each of which can have an OpenAuthToken attached by
 * its account name. Token reads and writes declare JSONException, and getStorageType names the
 * kind of store.
 */
package ru.ralveto.sdk.datalayer

import android.accounts.Account
import org.json.JSONException
import ru.ralveto.sdk.objects.OpenAuthToken

public interface IAccountStorage {
    public fun addAccount(accountName: String): Account?

    public fun removeAccount(accountName: String): Int

    public fun removeAllAccounts(): Int

    public fun getAccount(accountName: String): Account?

    public fun getAccounts(): Array<Account>

    @Throws(JSONException::class)
    public fun setToken(accountName: String, token: OpenAuthToken)

    @Throws(JSONException::class)
    public fun getToken(accountName: String): OpenAuthToken?

    public fun removeToken(accountName: String)

    public fun getStorageType(): String

    /**
     * The default reports the store as available; implementations that can be unavailable override
     * it.
     */
    public fun checkIsAvailable(): Boolean {
        // по умолчанию считаем, что доступно для интерфейса
        return true;
    }
}
