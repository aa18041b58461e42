/*
 * Stand-in for the GID sign-in server and the app's backend, which can't be had here: a small
 * HTTP server on this machine (localhost, a free port). It serves the paths the SDK calls:
 * /oauth2/auth gives a code for the redirect, /oauth2/token and the backend's
 * /api/v1/backend/oauth/token trade a code (checked against its PKCE challenge) or a refresh token
 * for tokens, /api/v1/userinfo answers for a token, and /oauth2/revoke and the backend's
 * /api/v1/backend/oauth/revoke revoke it. Codes are used once. Errors come as the JSON body that
 * the SDK's ExceptionFactory reads.
 */
package stubs.gid

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import org.json.JSONObject

class GidServer(
    private val clientId: String,
    private val clientSecret: String,
    /** The phone of the user who signs in on the authorize page. */
    var signInPhone: String
) : AutoCloseable {

    private class Grant(val phone: String, val challenge: String?, val redirectUri: String?)

    private class ApiError(val status: Int, val error: String, val description: String) : Exception(description)

    private val codes = mutableMapOf<String, Grant>()
    private val accessTokens = mutableMapOf<String, String>()
    private val refreshTokens = mutableMapOf<String, String>()
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)

    val url: String get() = "http://localhost:${server.address.port}"

    init {
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
    }

    override fun close() = server.stop(0)

    /** Issues a one-time code for the phone, bound to a PKCE challenge, as an anchor app asks. */
    @Synchronized
    fun issueCode(phone: String, challenge: String?, redirectUri: String? = null): String =
        UUID.randomUUID().toString().also { codes[it] = Grant(phone, challenge, redirectUri) }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        try {
            when (path) {
                "/oauth2/auth" -> authorize(exchange)
                "/oauth2/token" -> respond(exchange, 200, token(readParams(exchange), direct = true))
                "/api/v1/backend/oauth/token" -> respond(exchange, 200, token(readParams(exchange), direct = false))
                "/oauth2/revoke", "/api/v1/backend/oauth/revoke" -> {
                    revoke(readParams(exchange), direct = path.startsWith("/oauth2"))
                    respond(exchange, 200, "")
                }
                "/api/v1/userinfo" -> respond(exchange, 200, userInfo(exchange))
                else -> throw ApiError(404, "not_found", "No such path $path")
            }
        } catch (e: ApiError) {
            respond(exchange, e.status, JSONObject()
                .put("status_code", e.status).put("error", e.error).put("error_description", e.description).toString())
        }
    }

    private fun authorize(exchange: HttpExchange) {
        val query = parseForm(exchange.requestURI.rawQuery.orEmpty())
        if (query["client_id"] != clientId) throw ApiError(400, "invalid_client", "Unknown client")
        val redirectUri = query["redirect_uri"] ?: throw ApiError(400, "invalid_request", "No redirect_uri")
        val code = issueCode(signInPhone, query["code_challenge"], redirectUri)
        val location = "$redirectUri?code=$code&state=${query["state"].orEmpty()}"
        exchange.responseHeaders.add("Location", location)
        respond(exchange, 302, "<a href=\"$location\">Continue</a>")
    }

    private fun token(params: Map<String, String>, direct: Boolean): String {
        if (params["client_id"] != clientId) throw ApiError(401, "invalid_client", "Unknown client")
        if (direct && params["client_secret"] != clientSecret) throw ApiError(401, "invalid_client", "Wrong client secret")
        val phone = when (params["grant_type"]) {
            "authorization_code" -> {
                val grant = codes.remove(params["code"]) ?: throw ApiError(400, "invalid_grant", "Unknown or used code")
                if (grant.challenge != null && grant.challenge != s256(params["code_verifier"].orEmpty())) {
                    throw ApiError(400, "invalid_grant", "code_verifier does not match")
                }
                if (grant.redirectUri != null && grant.redirectUri != params["redirect_uri"]) {
                    throw ApiError(400, "invalid_grant", "redirect_uri does not match")
                }
                grant.phone
            }
            "refresh_token" -> refreshTokens.remove(params["refresh_token"])
                ?: throw ApiError(400, "invalid_grant", "Unknown refresh token")
            else -> throw ApiError(400, "unsupported_grant_type", "Unsupported grant type")
        }
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = phone
        refreshTokens[refresh] = phone
        return JSONObject()
            .put("id_token", "id-$access")
            .put("access_token", access)
            .put("token_type", "bearer")
            .put("refresh_token", refresh)
            .put("expires_in", 3600)
            .put("scope", params["scope"] ?: "openid phone")
            .toString()
    }

    private fun revoke(params: Map<String, String>, direct: Boolean) {
        if (params["client_id"] != clientId) throw ApiError(401, "invalid_client", "Unknown client")
        if (direct && params["client_secret"] != clientSecret) throw ApiError(401, "invalid_client", "Wrong client secret")
        accessTokens.remove(params["token"]) ?: throw ApiError(400, "invalid_request", "Unknown token")
    }

    private fun userInfo(exchange: HttpExchange): String {
        val header = exchange.requestHeaders.getFirst("Authorization").orEmpty()
        val phone = accessTokens[header.substringAfter("Bearer ", "")]
            ?: throw ApiError(401, "not_authenticated", "Unknown or revoked token")
        return JSONObject().put("sub", "user-$phone").put("phone", phone).toString()
    }

    /** Bodies come as a form or, under a JSON content type, as JSON; both are read into one map. */
    private fun readParams(exchange: HttpExchange): Map<String, String> {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8).trim()
        if (exchange.requestHeaders.getFirst("Content-Type") != "application/json") return parseForm(body)
        val json = JSONObject(body)
        return json.keys().asSequence().associateWith { json.getString(it) }
    }

    private fun parseForm(text: String): Map<String, String> = text.split("&").filter { "=" in it }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun s256(verifier: String): String = Base64.getUrlEncoder().withoutPadding()
        .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))

    private fun respond(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
