/*
 * Extension functions on SidekickAnalytics that fetch the CleverTap default instance and push the
 * user's login profile and single properties or whole maps to it. initializeClevertap must run
 * first, because every other call goes through the nullable cleverTapDefaultInstance and does
 * nothing while it is null.
 */
package com.mibenia.composetemplate.Services.Analytics.Clevertap

import android.content.Context

import com.clevertap.android.sdk.CleverTapAPI
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.model.User.User

/**
 * CleverTap reads its CLEVERTAP_ACCOUNT_ID / CLEVERTAP_TOKEN from the manifest; without them the
 * default instance is null and the other calls skip it.
 */
fun SidekickAnalytics.initializeClevertap(context: Context) {
    cleverTapDefaultInstance = CleverTapAPI.getDefaultInstance(context)
}

fun SidekickAnalytics.addUserDetailsToClevertap(user: User) {
    // Only non-null user fields are added, so a user without a phone sends at most three keys, and
    // a user with no fields sends an empty map.
    val profile = mutableMapOf<String, Any>()
    user.objectId?.let { profile["Identity"] = it }
    user.email?.let { profile["Email"] = it }
    user.username?.let { profile["Name"] = it }
    user.phone?.let { profile["Phone"] = it }
    cleverTapDefaultInstance?.onUserLogin(profile)
}

fun SidekickAnalytics.setClevertapDetails(key: String, value: Any) {
    cleverTapDefaultInstance?.pushProfile(mapOf(key to value))
}

fun SidekickAnalytics.pushMapToClevertapProfile(map: Map<String, Any>) {
    cleverTapDefaultInstance?.pushProfile(map)
}
