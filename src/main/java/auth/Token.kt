/*
 * Stores a token set and round-trips it through JSON text: toString writes every field to a
 * JSONObject, and parse reads that same shape back.
 */
package auth

import app.auth.Utils
import org.json.JSONObject

/**
 * createdAt defaults to Utils.currentTimeSeconds() at construction, while parse passes the stored
 * value so a reloaded token keeps its original time.
 */
data class Token(
    val idToken: String,
    val accessToken: String,
    val tokenType: String,
    val refreshToken: String,
    val expiresIn: Long,
    val scope: String,
    val additionalData: String,
    val createdAt: Long = Utils.currentTimeSeconds()
) {

    override fun toString(): String {
        return JSONObject().apply {
            put("idToken", idToken)
            put("accessToken", accessToken)
            put("tokenType", tokenType)
            put("refreshToken", refreshToken)
            put("expiresIn", expiresIn)
            put("scope", scope)
            put("additionalData", additionalData)
            put("createdAt", createdAt)
        }.toString()
    }

    companion object TokenParser {
        /**
         * getString and getLong throw JSONException when a key is missing. Only additionalData
         * uses optString, so an absent value becomes an empty string.
         */
        fun parse(json: String): Token {
            val jsonObject = JSONObject(json)
            return Token(
                jsonObject.getString("idToken"),
                jsonObject.getString("accessToken"),
                jsonObject.getString("tokenType"),
                jsonObject.getString("refreshToken"),
                jsonObject.getLong("expiresIn"),
                jsonObject.getString("scope"),
                jsonObject.optString("additionalData"),
                jsonObject.getLong("createdAt")
            )
        }
    }
}
