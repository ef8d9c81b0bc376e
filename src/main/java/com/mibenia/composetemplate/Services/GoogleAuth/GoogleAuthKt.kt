/*
 * Runs Google sign-in through the Credential Manager and passes a Google ID token to
 * User.loginWithGoogle. generateRequest launches a coroutine in the caller's scope and builds the
 * option with getGoogleIdOption. It then requests a credential and hands the response to
 * handleSignIn. An exception escaping that sequence reaches the callback as User.Error.
 * handleSignIn acts only on a Google ID token credential. Other credential types and token parse
 * failures are only logged, so the callback is not called for them.
 */
package com.mibenia.composetemplate.Services.GoogleAuth

import android.content.ContentValues.TAG
import android.content.Context
import android.util.Log

import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PasswordCredential
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.GetCredentialException

import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.loginWithGoogle
import com.mibenia.composetemplate.utility.Print
import com.mibenia.composetemplate.utility.SafePrint

import java.security.MessageDigest
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reads the server client id from the google_auth_web_client string resource and returns an option
 * that does not filter to already authorized accounts. The option carries a fresh nonce on each
 * call.
 */
private fun GoogleAuth.Companion.getGoogleIdOption(
    context: Context,
    firstTry: Boolean
): GetGoogleIdOption {

    // A new random UUID on each call gives each request a different nonce.
    val bytes = UUID.randomUUID().toString().toByteArray()

    val md = MessageDigest.getInstance("SHA-256")

    val digest = md.digest(bytes)
    // Each digest byte becomes two lowercase hex digits, for example 0x0a gives "0a" and -1 gives
    // "ff". The 32-byte SHA-256 output therefore becomes 64 characters.
    val hashedNonce = digest.fold("") { str, it -> str + "%02x".format(it) }

    val string = context.getString(R.string.google_auth_web_client)

    SafePrint(
        "Client ID: $string",
        listOf(Print.DebugTags.GOOGLE_AUTH)
    )

    val googleIdOption: GetGoogleIdOption = GetGoogleIdOption.Builder()
        .setFilterByAuthorizedAccounts(true)
        .setServerClientId(string)
        .setAutoSelectEnabled(false)
        .build()


    // Offers every Google account on the device. Auto-select is enabled only when firstTry is
    // false, so a first attempt always shows the account chooser.
    val doGoogleIdOption: GetGoogleIdOption = GetGoogleIdOption.Builder()
        .setFilterByAuthorizedAccounts(false)
        .setServerClientId(string)
        .setAutoSelectEnabled(!firstTry)
        .setNonce(hashedNonce) // Hex-encoded SHA-256 of a random UUID
        .build()

    return doGoogleIdOption
}


fun GoogleAuth.Companion.generateRequest(
    context: Context,
    scope: CoroutineScope,
    firstTry: Boolean,
    callback: (result: User.AuthResult) -> Unit
) {

    scope.launch {

        val credentialManager = CredentialManager.create(context)
        val doGoogleIdOption = getGoogleIdOption(context, firstTry)

        val request: GetCredentialRequest = GetCredentialRequest.Builder()
            .addCredentialOption(doGoogleIdOption)
            .build()

        try {
            // getCredential suspends while the system sign-in UI is shown, which is why this runs
            // inside scope.launch.
            val result = credentialManager.getCredential(
                request = request,
                context = context,
            )
            // handleSignIn runs before the logging, so anything it throws skips the logs and lands
            // in the catch blocks below.
            handleSignIn(result, callback)
            SafePrint(result, listOf(Print.DebugTags.GOOGLE_AUTH))
            SafePrint(result.credential, listOf(Print.DebugTags.GOOGLE_AUTH))



        } catch (e: GetCredentialException) {
            SafePrint("GetCredentialException", listOf(Print.DebugTags.GOOGLE_AUTH))
            SafePrint(e.localizedMessage, listOf(Print.DebugTags.GOOGLE_AUTH))

            // GetCredentialException covers the user cancelling and no matching credential being
            // available, as well as other request failures.
            callback(User.Error(e))

        } catch (e: GoogleIdTokenParsingException) {
            SafePrint("GoogleIdTokenParsingException", listOf(Print.DebugTags.GOOGLE_AUTH))
            SafePrint(e.localizedMessage, listOf(Print.DebugTags.GOOGLE_AUTH))

            callback(User.Error(e))

        } catch (e: Exception) {
            SafePrint("Unhandled Exception", listOf(Print.DebugTags.GOOGLE_AUTH))
            SafePrint(e.localizedMessage, listOf(Print.DebugTags.GOOGLE_AUTH))

            // Any other exception, including one thrown from handleSignIn, is also reported as
            // User.Error.
            callback(User.Error(e))

        }

    }

}




/**
 * Dispatches on the concrete credential type. Only a CustomCredential of the Google ID token type
 * leads to a login, and that login reports back through the callback.
 */
fun GoogleAuth.Companion.handleSignIn(
    result: GetCredentialResponse,
    callback: (result: User.AuthResult) -> Unit
) {
    // Handle the successfully returned credential.
    val credential = result.credential

    when (credential) {
        is PublicKeyCredential -> {
            val responseJson = credential.authenticationResponseJson
        }

        is PasswordCredential -> {
            val username = credential.id
            val password = credential.password
        }

        is CustomCredential -> {
            if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                try {
                    // createFrom parses the credential's data Bundle and throws
                    // GoogleIdTokenParsingException when the data is malformed.
                    val googleIdTokenCredential = GoogleIdTokenCredential
                        .createFrom(credential.data)

                    User.loginWithGoogle(googleIdTokenCredential, callback)

                } catch (e: GoogleIdTokenParsingException) {
                    // The error is only logged here, and the callback receives nothing on this
                    // path.
                    Log.e(TAG, "Received an invalid google id token response", e)
                }
            } else {
                // Catch any unrecognized custom credential type here.
                Log.e(TAG, "Unexpected type of credential")
            }
        }

        else -> {
            // Catch any unrecognized credential type here.
            Log.e(TAG, "Unexpected type of credential")
        }
    }
}
