/*
 * Stand-in for the Sber ID SDK's result of a sign-in.
 */
package sid.sdk.auth.model

data class SIDResultModel(
    val isSuccess: Boolean?,
    val authCode: String?,
    val state: String?,
    val errorDescription: String?
)
