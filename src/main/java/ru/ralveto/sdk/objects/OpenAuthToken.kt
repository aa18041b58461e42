/*
 * Holds a set of auth tokens and their creation time, and turns them to and from a JSON string.
 * toString writes each field under the key that fromString reads back, so a saved token keeps its
 * original createdAt and isExpired still measures its true age.
 */
package ru.ralveto.sdk.objects

import org.json.JSONException
import org.json.JSONObject
import ru.ralveto.sdk.datalayer.GidUtils

data class OpenAuthToken(
        val idToken: String,
        val accessToken: String,
        val tokenType: String,
        val refreshToken: String,
        val expiresIn: Long,
        val scope: String,
        val additionalData: String,
        val createdAt: Long = GidUtils.unixTimeStamp()
) {

    fun isExpired(): Boolean {
        // With createdAt 1000 and expiresIn 3600, a time of 4600 is not expired (difference equals
        // expiresIn) but 4601 is.
        return GidUtils.unixTimeStamp() - createdAt > expiresIn
    }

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

    companion object {
        @Throws(JSONException::class)
        fun fromString(string: String): OpenAuthToken {
            // getString and getLong throw JSONException when a key is missing or of the wrong
            // type.
            val json = JSONObject(string)
            return OpenAuthToken(
                    json.getString("idToken"),
                    json.getString("accessToken"),
                    json.getString("tokenType"),
                    json.getString("refreshToken"),
                    json.getLong("expiresIn"),
                    json.getString("scope"),
                    json.optString("additionalData"),
                    json.getLong("createdAt")
            )
        }
    }
}
