/*
 * Holds an auth client's settings as an immutable value. Callers must give clientId, baseUrl,
 * backendBaseUrl and scope, and every other property has a default.
 */
package auth

/**
 * The authUrl default is read from baseUrl when the object is built, so a config made with baseUrl
 * "B" alone gets authUrl "B". secret and clientSecret are separate properties with different
 * defaults.
 */
data class ClientConfig(
    val clientId: String,
    val secret: String = "",
    val baseUrl: String,
    val authUrl: String = baseUrl,
    val backendBaseUrl: String,
    val scope: String,
    val deviceType: String = "MOBILE",
    val anchorRedirectUri: String = "",
    val oauth2RedirectUri: String = "",
    val logoutRedirectUri: String = "",
    val anchorApps: List<String> = listOf(),
    val clientSecret: String = "secret"
) {
    /**
     * Replaces the generated data-class text and prints under the label GidConfig, listing every
     * property in declaration order.
     */
    override fun toString(): String {
        return "GidConfig(" +
                "clientId=$clientId, " +
                "secret=$secret, " +
                "baseUrl=$baseUrl, " +
                "authUrl=$authUrl, " +
                "backendBaseUrl=$backendBaseUrl, " +
                "scope=$scope, " +
                "deviceType=$deviceType, " +
                "anchorRedirectUri=$anchorRedirectUri, " +
                "oauth2RedirectUri=$oauth2RedirectUri, " +
                "logoutRedirectUri=$logoutRedirectUri, " +
                "anchorApps=$anchorApps, " +
                "clientSecret=$clientSecret" +
                ")"
    }
}
