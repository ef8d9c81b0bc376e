/*
 * Sets up Intercom for the analytics singleton and keeps the Intercom user in line with
 * User.current(). initializeIntercom must run first: it sets intercomInitialized, and
 * safeIntercomClient returns a client only while that flag on shared is true, so the other calls
 * here do nothing before setup. During setup it registers the current user by objectId, or else an
 * unidentified user, then pushes the analyticsKeys values and forwards the installation's device
 * token. addAllKeysToIntercom sends one attribute update per key, and only for keys the current
 * user has a value for.
 */
package com.mibenia.composetemplate.Services.Analytics.Intercom

import android.app.Application

import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.model.User.User
import com.parse.ParseInstallation

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.IntercomError
import io.intercom.android.sdk.IntercomStatusCallback
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration
import io.intercom.android.sdk.push.IntercomPushClient

fun SidekickAnalytics.initializeIntercom(application: Application, intercomKeys: SidekickAnalytics.IntercomKeys = SidekickAnalytics.intercomKeys) {
    println("should initialize intercom")
    // Returns before Intercom.initialize, and before the flag is set, when either key is blank.
    if (intercomKeys.apiKey.isBlank() || intercomKeys.appId.isBlank()) return

    Intercom.initialize(application, intercomKeys.apiKey, intercomKeys.appId)

    // This is the flag that safeIntercomClient reads from shared before it hands out a client.
    this.intercomInitialized = true

    shared.safeIntercomClient()?.setBottomPadding(250)

    val user = User.current()

    var didRegisterIdentifiedUser = false

    // A user without an objectId falls through to the unidentified registration below.
    if (user != null && user.objectId != null) {
        val registration = Registration.create().withUserId(user.objectId)
        shared.safeIntercomClient()?.let {
            it.registerIdentifiedUser(registration)
            didRegisterIdentifiedUser = true
        }
    }

    // This runs when there is no user, no objectId or no client; with no client, this call is
    // skipped too.
    if (!didRegisterIdentifiedUser) {
        shared.safeIntercomClient()?.registerUnidentifiedUser()
    }

    // Pushes the analytics keys only when a user is logged in, whether or not that user was
    // registered by id above.
    if (User.current() != null) {
        shared.addAllKeysToIntercom()
    }

    // Sends the stored push token to Intercom. It is skipped when there is no installation or no
    // token.
    ParseInstallation.getCurrentInstallation()?.deviceToken?.let {
        println("pushing fcm token: $it")
        IntercomPushClient().sendTokenToIntercom(application, it)
    }

}

fun SidekickAnalytics.addAllKeysToIntercom() {
    for (key in SidekickAnalytics.analyticsKeys) {
        // A key the user has no value for is skipped. Each remaining key causes its own updateUser
        // call.
        val value = User.current()?.get(key) ?: continue
        setIntercomCustomDetails(key, value)
    }
}

fun SidekickAnalytics.setIntercomCustomDetails(key: String, value: Any) {
    val user = User.current()

    if (user == null) {
        return
    }

    // Each update resends username, email and phone along with the one custom key and a fixed V2
    // attribute set to true.
    val userAttributes = UserAttributes.Builder()
        .withName(user.username)
        .withEmail(user.email)
        .withPhone(user.phone)
        .withCustomAttribute(key, value)
        .withCustomAttribute("V2", true)
        .build()

    shared.safeIntercomClient()?.updateUser(userAttributes)
}

/**
 * Returns null until initializeIntercom has set the flag, so callers' ?. calls are no-ops before
 * setup.
 */
fun SidekickAnalytics.safeIntercomClient(): Intercom? =
    if (shared.intercomInitialized) {
        Intercom.client()
    } else null


fun SidekickAnalytics.Companion.loginIdentifiedUser(id: String) {
    val registration = Registration.create().withUserId(id)

    shared.safeIntercomClient()?.loginIdentifiedUser(
        registration,
        object : IntercomStatusCallback {
            override fun onSuccess() {
                println("Intercom login success")
                // Only an identified login pushes the analytics key values after success; the
                // unidentified login below does not.
                shared.addAllKeysToIntercom()
            }

            override fun onFailure(intercomError: IntercomError) {
                println("Intercom login failed with error: $intercomError")
            }
        }
    )
}

fun SidekickAnalytics.Companion.loginUnidentifiedUser() {
    shared.safeIntercomClient()?.loginUnidentifiedUser(
        object : IntercomStatusCallback {
            override fun onSuccess() {
                println("Intercom login success")
            }

            override fun onFailure(intercomError: IntercomError) {
                println("Intercom login failed with error: $intercomError")
            }
        }
    )
}
