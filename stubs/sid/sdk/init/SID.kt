/*
 * Stand-in for the Sber ID SDK, a sign-in service that is not rebuilt: it builds the login URI,
 * opens it, and reads the answer from the deep link that comes back. The sign-in server is not
 * run; Settings.loginBaseUrl points at this machine.
 */
package sid.sdk.init

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import sid.sdk.auth.model.SIDResultModel

object SID {
    object Initializer {
        var application: Application? = null
            private set

        fun initialize(application: Application) {
            this.application = application
        }
    }

    object Settings {
        var clientId: String = ""
            private set
        var loginBaseUrl: String = "http://localhost/sid/authorize"

        fun setMainSettings(clientId: String) {
            this.clientId = clientId
        }
    }

    object Login {
        fun createLoginUri(scope: String, state: String, nonce: String, redirectUri: String): Uri =
            Uri.parse(Settings.loginBaseUrl).buildUpon()
                .appendQueryParameter("client_id", Settings.clientId)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope", scope)
                .appendQueryParameter("state", state)
                .appendQueryParameter("nonce", nonce)
                .appendQueryParameter("redirect_uri", redirectUri)
                .build()

        fun loginWithID(activity: FragmentActivity, uri: Uri) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }

        fun getIDAuthResult(intent: Intent): SIDResultModel {
            val uri = intent.data
            val code = uri?.getQueryParameter("code")
            return SIDResultModel(
                isSuccess = code != null,
                authCode = code,
                state = uri?.getQueryParameter("state"),
                errorDescription = uri?.getQueryParameter("error_description") ?: uri?.getQueryParameter("error")
            )
        }
    }
}
