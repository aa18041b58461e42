/*
 * Profile of a user: only sub is required; every other field defaults to null, and email_confirmed
 * defaults to false.
 */
package ru.ralveto.sdk.objects

data class UserInfo(
        val sub: String,
        val firstName: String? = null,
        val lastName: String? = null,
        val nickname: String? = null,
        val phone: String? = null,
        val email: String? = null,
        val gender: String? = null,
        val city: String? = null,
        val birthdate: String? = null,
        val age: String? = null,
        val email_confirmed: Boolean = false,
        val updatedAt: String? = null
)
