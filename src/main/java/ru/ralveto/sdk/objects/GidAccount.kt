package ru.ralveto.sdk.objects

/**
 * Only name and token; equality compares both.
 */
data class GidAccount(
    val name: String,
    val token: OpenAuthToken
) {
    override fun toString(): String {
        // The token is written through OpenAuthToken.toString, so it appears as JSON.
        return "GidAccount(" +
                "name=$name, " +
                "token=$token)"
    }
}
