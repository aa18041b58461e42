package auth

/**
 * Only name and token; equality compares both.
 */
data class Account2(
    val name: String,
    val token: Token
) {
    override fun toString(): String {
        // The token is written through Token.toString, so it appears as JSON.
        return "GidAccount(" +
                "name=$name, " +
                "token=$token)"
    }
}
