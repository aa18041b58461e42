/*
 * Bundles optional SDK switches, so SdkOptions() alone gives KFP off, crypto on and the dark
 * theme.
 */
package auth

data class SdkOptions(
    val enableKfp: Boolean = false,
    val googleRecaptcha: String = "",
    val state: String = "",
    val enableCryptoWa: Boolean = true,
    val theme: String = "dark"
) {
    /**
     * Prints all five fields, in order, under the label GidSdkConfig.
     */
    override fun toString(): String {
        return "GidSdkConfig(" +
                "enableKfp=$enableKfp, " +
                "googleRecaptcha=$googleRecaptcha, " +
                "state=$state, " +
                "enableCryptoWa=$enableCryptoWa, " +
                "theme=$theme" +
                ")"
    }
}
