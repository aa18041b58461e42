/*
 * Turns JSON response bodies into the SDK's objects, and turns maps into request bodies, either as
 * JSON or as URL-encoded forms. Each create method parses its string with org.json and reads keys
 * through two kinds of private helpers. The strict helpers throw JSONException when a key is
 * missing or has the wrong type. The lenient helpers fall back to an empty string or a given
 * boolean instead. The key names come from the private Fields companion, so the choice of helper
 * per key decides which fields a response must contain.
 */
package ru.ralveto.sdk.datalayer

import android.net.Uri

import java.net.URLEncoder

import org.json.JSONObject

import ru.ralveto.sdk.objects.GidScore
import ru.ralveto.sdk.objects.GidSdkConfig
import ru.ralveto.sdk.objects.LoginOtpInfo
import ru.ralveto.sdk.objects.OAuth2Info
import ru.ralveto.sdk.objects.OpenAuthToken
import ru.ralveto.sdk.objects.PhoneInfo
import ru.ralveto.sdk.objects.RegistrationOtpInfo
import ru.ralveto.sdk.objects.SignInOtpInfo
import ru.ralveto.sdk.objects.UserInfo

class GidObjectFactory {

    /**
     * Only enable_kfp and state are required here; a missing google_recaptcha becomes an empty
     * string, and a missing enable_crypto_wa reads as true rather than false.
     */
    fun createGidSdkConfig(json: String) = JSONObject(json).run {
        GidSdkConfig(
            boolean_(this, enable_kfp),
            safeString(this, google_recaptcha),
            string(this, state),
            safeBoolean(this, enable_crypto_wa, true)
        )
    }

    fun createPhoneInfo(json: String) = JSONObject(json).run {
        PhoneInfo(
            boolean_(this, success),
            boolean_(this, inactive),
            boolean_(this, tos),
            boolean_(this, has_password),
            boolean_(this, accept_targeting),
            boolean_(this, deleted),
            boolean_(this, has_reset_password)
        )
    }

    /**
     * All four keys are required, so a response without sms_id or otp_sid fails with JSONException
     * instead of producing a partial object.
     */
    fun createOtpInfo(json: String) = JSONObject(json).run {
        LoginOtpInfo(
            string(this, status),
            int_(this, wait_seconds),
            string(this, sms_id),
            string(this, otp_sid)
        )
    }

    fun createRegisterInfo(json: String) = JSONObject(json).run {
        RegistrationOtpInfo(
            string(this, id),
            string(this, phone),
            string(this, sms_id),
            string(this, otp_sid)
        )
    }

    fun createOpenAuthToken(json: String) = JSONObject(json).run {
        // additional_data is read leniently, but the result must then pass GidUtils.validateField.
        // If it fails, require throws IllegalArgumentException with the message below, and no
        // OpenAuthToken is built.
        val additionalData = safeString(this, additional_data)
        require(GidUtils.validateField(additionalData)) {
            "Field additional_data validation failed"
        }
        OpenAuthToken(
            string(this, id_token),
            string(this, access_token),
            string(this, token_type),
            safeString(this, refresh_token),
            long_(this, expires_in),
            string(this, scope),
            additionalData
        )
    }

    fun createGidScore(json: String) = JSONObject(json).run {
        GidScore(
            safeString(this, captcha_id),
            safeString(this, captcha_image_base64)
        )
    }

    fun createOAuth2Info(json: String): OAuth2Info {
        val jsonObject = JSONObject(json)
        val uri = Uri.parse(string(jsonObject, "redirect_to"))
        // The error check runs before code and state are read, so an error redirect is reported by
        // its code instead of failing on a missing parameter.
        uri.getQueryParameter("error_code")?.also {
            error("error_code=$it")
        }
        // When there is no error_code but code or state is absent, the !! operators throw
        // NullPointerException.
        return OAuth2Info(
            uri.getQueryParameter("code")!!,
            uri.getQueryParameter("state")!!
        )
    }

    /**
     * Only sub is required; every other profile field falls back to an empty string, and
     * email_confirmed falls back to false.
     */
    fun createUserInfo(json: String) = JSONObject(json).run {
        UserInfo(
            string(this, sub),
            safeString(this, first_name),
            safeString(this, last_name),
            safeString(this, nickname),
            safeString(this, phone),
            safeString(this, email),
            safeString(this, gender),
            safeString(this, city),
            safeString(this, birthdate),
            safeString(this, age),
            safeBoolean(this, email_confirmed),
            safeString(this, updated_at)
        )
    }

    fun createSignInOtpInfo(json: String) = JSONObject(json).run {
        SignInOtpInfo(
            string(this, sms_id),
            string(this, otp_sid),
            int_(this, wait_seconds)
        )
    }

    /**
     * org.json drops a key whose value is null when it is put, so {"a": 1, "b": null} serializes
     * as {"a":1}.
     */
    fun toJsonString(map: Map<String, Any?>): String {
        val json = JSONObject()
        map.forEach {
            json.put(it.key, it.value)
        }
        return json.toString()
    }

    /**
     * Builds an application/x-www-form-urlencoded body in the map's iteration order, encoding keys
     * and values as UTF-8. A null value is sent as the text "null" through toString. For {"a b":
     * "x&y"} the result is "a+b=x%26y", and an empty map gives "".
     */
    fun toFormString(map: Map<String, Any?>): String {
        var result = ""
        map.forEach {
            // The result is empty only before the first pair, so an ampersand goes between pairs
            // and never at the start.
            if (result.isNotEmpty()) {
                result += "&"
            }
            result += URLEncoder.encode(it.key, Charsets.UTF_8.name()) +
                    "=" +
                    URLEncoder.encode(it.value.toString(), Charsets.UTF_8.name())
        }
        return result
    }

    /**
     * The strict readers int_, boolean_, string and long_ all throw JSONException when a key is
     * absent or cannot be converted.
     */
    private fun int_(json: JSONObject, key: String) =
        json.getInt(key)

    private fun boolean_(json: JSONObject, key: String) =
        json.getBoolean(key)

    private fun string(json: JSONObject, key: String): String =
        json.getString(key)

    private fun long_(json: JSONObject, key: String) =
        json.getLong(key)

    /**
     * optString returns an empty string for a missing key, so callers cannot tell an absent key
     * from an empty value.
     */
    private fun safeString(json: JSONObject, key: String): String =
        json.optString(key)

    /**
     * default applies only when the key is missing; most callers keep false, while
     * enable_crypto_wa passes true.
     */
    private fun safeBoolean(json: JSONObject, key: String, default: Boolean = false) =
        json.optBoolean(key, default)

    /**
     * The array key is required, and each element is read with getString, so a missing key throws
     * JSONException.
     */
    private fun stringList(json: JSONObject, key: String): MutableList<String> {
        val list = mutableListOf<String>()
        val jsonArray = json.getJSONArray(key)
        for (i in 0 until jsonArray.length()) {
            list.add(jsonArray.getString(i))
        }
        return list
    }

    /**
     * Holds the JSON key names used by the readers; being private, they are visible only inside
     * this factory.
     */
    private companion object Fields {
        @Deprecated("")
        const val additional_data = "additional_data"
        @Deprecated("")
        const val refresh_token = "refresh_token"
        @Deprecated("")
        const val enable_kfp = "enable_kfp"
        @Deprecated("")
        const val google_recaptcha = "google_recaptcha"
        @Deprecated("")
        const val enable_crypto_wa = "enable_crypto_wa"
        @Deprecated("")
        const val state = "state"
        @Deprecated("")
        const val success = "success"
        @Deprecated("")
        const val tos = "tos"
        @Deprecated("")
        const val accept_targeting = "accept_targeting"
        @Deprecated("")
        const val has_password = "has_password"
        @Deprecated("")
        const val inactive = "inactive"
        @Deprecated("")
        const val deleted = "deleted"
        @Deprecated("")
        const val has_reset_password = "has_reset_password"
        @Deprecated("")
        const val wait_seconds = "wait_seconds"
        @Deprecated("")
        const val rules = "rules"
        @Deprecated("")
        const val sms_id = "sms_id"
        @Deprecated("")
        const val otp_sid = "otp_sid"
        @Deprecated("")
        const val id = "id"
        @Deprecated("")
        const val phone = "phone"
        @Deprecated("")
        const val id_token = "id_token"
        @Deprecated("")
        const val access_token = "access_token"
        @Deprecated("")
        const val token_type = "token_type"
        @Deprecated("")
        const val expires_in = "expires_in"
        @Deprecated("")
        const val scope = "scope"
        @Deprecated("")
        const val captcha_id = "captcha_id"
        @Deprecated("")
        const val captcha_image_base64 = "captcha_image_base64"
        @Deprecated("")
        const val score = "score"
        @Deprecated("")
        const val channel = "channel"
        @Deprecated("")
        const val redirect_to = "redirect_to"
        @Deprecated("")
        const val nonce = "nonce"
        @Deprecated("")
        const val sub = "sub"
        @Deprecated("")
        const val first_name = "first_name"
        @Deprecated("")
        const val last_name = "last_name"
        @Deprecated("")
        const val nickname = "nickname"
        @Deprecated("")
        const val email = "email"
        @Deprecated("")
        const val gender = "gender"
        @Deprecated("")
        const val city = "city"
        @Deprecated("")
        const val birthdate = "birthdate"
        @Deprecated("")
        const val age = "age"
        @Deprecated("")
        const val email_confirmed = "email_confirmed"
        @Deprecated("")
        const val updated_at = "updated_at"

        @Deprecated("")
        const val status = "status"
        @Deprecated("")
        const val code = "code"
        @Deprecated("")
        const val action = "action"
        @Deprecated("")
        const val error_code = "error_code"
        @Deprecated("")
        const val client_id = "client_id"
        @Deprecated("")
        const val tags = "tags"
        @Deprecated("")
        const val lite = "lite"
        @Deprecated("")
        const val comments = "comments"
        @Deprecated("")
        const val redirect_uri = "redirect_uri"
        @Deprecated("")
        const val queues = "queues"
        @Deprecated("")
        const val confirmed = "confirmed"
        @Deprecated("")
        const val restore_password_window = "restore_password_window"
    }
}
