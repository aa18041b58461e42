/*
 * Carries a required web link with optional client, colour and open-in values, plus a converter
 * for open-in strings.
 */
package sid.sdk.global.models

import org.koin.generated.DefaultKy.III1IIIIIl1IIIII
import org.koin.generated.DefaultKy.ll1lllllIl1lll

class LinkInformation (
    val webLink: String,
    val clientId: String? = null,
    val partnerColorInt: Int? = null,
    val openIn: String? = null,
) {
    /**
     * Converts the argument rather than the openIn property, and passes it to
     * ll1lllllIl1lll.do__2.
     */
    fun toOpenInType(value: String): III1IIIIIl1IIIII {
        return ll1lllllIl1lll.do__2(value)
    }
}
