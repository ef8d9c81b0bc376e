// Stands in for credentials-play-services-auth's Google account provider: answers a GetGoogleIdOption with an unsigned local ID token for the account in string google_sign_in_account.
package androidx.credentials.playservices

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.mibenia.composetemplate.R
import java.util.concurrent.Executor
import org.json.JSONObject

/** The service the manifest's CREDENTIAL_PROVIDER_KEY meta-data hangs on, as in the real library; never bound. */
class CredentialProviderMetadataHolder : Service() {
    override fun onBind(intent: Intent?) = null
}

class CredentialProviderPlayServicesImpl(private val context: Context) : CredentialProvider {

    /**
     * Always true in this stub; the real provider reports whether Google Play services is usable
     * on the device.
     */
    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>
    ) {
        val option = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()
        val account = context.getString(R.string.google_sign_in_account).split("|")
        // Only a GetGoogleIdOption is answered; the real provider also serves other credential
        // options through Play services.
        if (option == null || account.size < 4) {
            executor.execute { callback.onError(NoCredentialException("No Google account on this device")) }
            return
        }
        val (sub, email, given, family) = account
        val payload = JSONObject().put("iss", "local-google-sign-in").put("aud", option.serverClientId)
            .put("sub", sub).put("email", email).put("given_name", given).put("family_name", family)
            .put("name", "$given $family").put("picture", "").apply { option.nonce?.let { put("nonce", it) } }
        val idToken = encode("""{"alg":"none","typ":"JWT"}""") + "." + encode(payload.toString()) + "."
        val credential = GoogleIdTokenCredential.Builder().setId(email).setIdToken(idToken)
            .setGivenName(given).setFamilyName(family).setDisplayName("$given $family").build()
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    private fun encode(text: String) =
        Base64.encodeToString(text.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>
    ) {
        // Every create request fails in this stub; the real provider can save passwords and
        // passkeys.
        executor.execute { callback.onError(CreateCredentialUnsupportedException("Not offered by the local Google account")) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>
    ) {
        executor.execute { callback.onResult(null) }
    }
}
