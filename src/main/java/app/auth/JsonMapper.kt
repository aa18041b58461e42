package app.auth

import auth.Token
import auth.UserInfo
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder

/**
 * JSON mapping utilities.
 */
class JsonMapper {

    fun toJsonString(map: Map<String, Any?>): String {
        val json = JSONObject()
        // In org.json, put with a null value removes the key, so null entries are absent from the
        // output.
        for ((key, value) in map) {
            json.put(key, value)
        }
        return json.toString()
    }

    fun mapToQueryString(map: Map<String, Any?>): String {
        var acc = ""
        for ((key, value) in map) {
            if (acc.isNotEmpty()) acc += "&"
            // Key and value are form-encoded, and a null value becomes the text null; for example
            // {"a b": 1, "c": null} gives a+b=1&c=null.
            acc += "${URLEncoder.encode(key, Charsets.UTF_8.name())}=${URLEncoder.encode(value.toString(), Charsets.UTF_8.name())}"
        }
        return acc
    }

    @Throws(JSONException::class)
    fun parseToken(string: String): Token {
        val jsonObject = JSONObject(string)

        // A missing additional_data yields an empty string, which must still pass
        // Utils.matchesPattern. Otherwise an IllegalArgumentException is thrown before any other
        // field is read.
        val additionalData = optString(jsonObject, "additional_data")
        require(Utils.matchesPattern(additionalData)) { "Field additional_data validation failed" }

        // id_token, access_token, token_type, expires_in and scope are required and throw
        // JSONException if absent; refresh_token falls back to an empty string.
        return Token(
                getString(jsonObject, "id_token"),
                getString(jsonObject, "access_token"),
                getString(jsonObject, "token_type"),
                optString(jsonObject, "refresh_token"),
                getLong(jsonObject, "expires_in"),
                getString(jsonObject, "scope"),
                additionalData
        )
    }

    @Throws(JSONException::class)
    fun parseUserInfo(string: String): UserInfo {
        val jsonObject = JSONObject(string)

        // Only sub is required; the other string fields default to empty and email_confirmed
        // defaults to false.
        return UserInfo(
                getString(jsonObject, "sub"),
                optString(jsonObject, "first_name"),
                optString(jsonObject, "last_name"),
                optString(jsonObject, "nickname"),
                optString(jsonObject, "phone"),
                optString(jsonObject, "email"),
                optString(jsonObject, "gender"),
                optString(jsonObject, "city"),
                optString(jsonObject, "birthdate"),
                optString(jsonObject, "age"),
                optBoolean(jsonObject, "email_confirmed"),
                optString(jsonObject, "updated_at")
        )
    }

    @Throws(JSONException::class)
    fun getLong(json: JSONObject, key: String): Long = json.getLong(key)

    fun optBoolean(json: JSONObject, key: String, defaultValue: Boolean = false): Boolean =
        json.optBoolean(key, defaultValue)

    fun optString(json: JSONObject, key: String): String = json.optString(key)

    @Throws(JSONException::class)
    fun getString(json: JSONObject, key: String): String = json.getString(key)
}
