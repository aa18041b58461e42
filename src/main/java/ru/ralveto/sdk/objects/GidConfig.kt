/*
 * Holds the settings the SDK works with: the client identity and secrets, the SSO and backend
 * addresses, the space-separated scopes, the device type, redirect deep links, and the package
 * names of apps for which the form is raised. authUrl defaults to baseUrl, so it only needs to be
 * given when it differs. Only clientId, baseUrl, backendBaseUrl and scope have no defaults and
 * must always be passed.
 */
package ru.ralveto.sdk.objects

/**
 * Being a data class, it gets value equality and copy, so a single setting can be changed with
 * copy(...).
 */
data class GidConfig(
        /** Идентификатор приложения.*/
        val clientId: String,
        /** Секрет приложения (по умолчанию пустой).*/
        val secret: String = "",
        /** Основной sso, с которым работаем.*/
        val baseUrl: String,
        /** Дублируем предыдущую переменную*/
        val authUrl: String = baseUrl,
        val backendBaseUrl: String,
        /** Все области действия, которые мы запрашиваем, через пробел.*/
        val scope: String,
        /** Тип подключаемого устройства*/
        val deviceType: String = "MOBILE",
        /** UserIdentityClientService. Deep-link, ведущий на анкету.*/
        val anchorRedirectUri: String = "",
        /** AuthorizationService.
         * <p>${packageName}:/${oauth2RedirectUri} - диплинк назад в apk вашей организации<br>
         * """" - пустая строка по умолчанию.
         * */
        val oauth2RedirectUri: String = "",
        /** AuthorizationService.
         * <p>${packageName}:/${logoutRedirectUri} - диплинк назад в apk вашей организации<br>
         * """" - пустая строка по умолчанию.<br>
         * */
        val logoutRedirectUri: String = "",
        /** Package name приложений, для которых нужно поднять анкету.*/
        val anchorApps: List<String> = emptyList(),
        /** Секрет приложения. */
        val clientSecret: String = "secret"
)
