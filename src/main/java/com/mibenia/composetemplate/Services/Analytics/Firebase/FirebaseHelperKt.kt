/*
 * Extension functions on SidekickAnalytics that copy data onto the Firebase Analytics user profile
 * through setUserProperty. addUserDetailsToFirebase copies the user's email, username and phone,
 * each only when it is non-null, and setFirebaseProperties sets any key to its value's string
 * form.
 */
package com.mibenia.composetemplate.Services.Analytics.Firebase

import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.model.User.User

fun SidekickAnalytics.addUserDetailsToFirebase(user: User) {
    user.email?.let { firebaseAnalytics.setUserProperty("email", it) }
    user.username?.let { firebaseAnalytics.setUserProperty("username", it) }
    user.phone?.let { firebaseAnalytics.setUserProperty("phone", it) }
}

fun SidekickAnalytics.setFirebaseProperties(key: String, value: Any) {
    val valueString = value.toString() ?: return
    firebaseAnalytics.setUserProperty(key, valueString)
}
