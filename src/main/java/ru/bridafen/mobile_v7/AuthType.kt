/*
 * Names the sign-in provider whose reply MainActivity is currently waiting for.
 */
package ru.bridafen.mobile_v7

enum class AuthType{
    YA,
    GID,
    SBER
}
