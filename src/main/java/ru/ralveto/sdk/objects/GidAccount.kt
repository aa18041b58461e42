package ru.ralveto.sdk.objects

/**
 * Only name and token; equality compares both.
 */
data class GidAccount(
    val name: String,
    val token: OpenAuthToken
) {
    override fun toString(): String {
        // The token is left out, so printing or logging an account shows none of its secrets.
        return "GidAccount(" +
                "name=$name)"
    }
}
