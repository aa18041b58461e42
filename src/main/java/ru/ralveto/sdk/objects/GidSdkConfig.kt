/*
 * Settings for the SDK, all defaulted, so a caller may set only some fields.
 */
package ru.ralveto.sdk.objects

data class GidSdkConfig(
        val enableKfp: Boolean = false,
        val googleRecaptcha: String = "",
        val state: String = "",
        val enableCryptoWa: Boolean = true,
        val theme: String = "dark"
)
