/*
 * An installed anchor app that can sign this app in, with the parameters its auth intent carries.
 */
package ru.ralveto.sdk.objects

data class AnchorApp(
    val info: AnchorInfo,
    val parameters: AuthParameters
)

/**
 * What an anchor app's provider says about it: its package, the version of its data and its user.
 */
data class AnchorInfo(
    val packageName: String,
    val version: Int,
    val user: GidUser
)

/**
 * The user signed in to an anchor app; the phone is the account's name.
 */
data class GidUser(
    val userId: String,
    val phone: String,
    val type: String
) {
    val id: String get() = userId
    val name: String get() = phone
}

/**
 * OAuth2 parameters handed to an anchor app.
 */
data class AuthParameters(
    val clientId: String,
    val redirectUri: String,
    val state: String,
    val scope: String,
    val nonce: String
)
