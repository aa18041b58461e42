/*
 * Holds a user's profile claims. Only sub and emailConfirmed are non-null, and any other field may
 * be absent.
 */
package auth

data class UserInfo(
    val sub: String,
    val firstName: String?,
    val lastName: String?,
    val nickname: String?,
    val phone: String?,
    val email: String?,
    val gender: String?,
    val city: String?,
    val birthdate: String?,
    val age: String?,
    val emailConfirmed: Boolean,
    val updatedAt: String?
) {
    /**
     * Null fields print as the text "null", and the flag is labelled email_confirmed instead of
     * its property name.
     */
    override fun toString(): String {
        return "UserInfo(" +
                "sub=$sub, " +
                "firstName=$firstName, " +
                "lastName=$lastName, " +
                "nickname=$nickname, " +
                "phone=$phone, " +
                "email=$email, " +
                "gender=$gender, " +
                "city=$city, " +
                "birthdate=$birthdate, " +
                "age=$age, " +
                "email_confirmed=$emailConfirmed, " +
                "updatedAt=$updatedAt" +
                ")"
    }
}
