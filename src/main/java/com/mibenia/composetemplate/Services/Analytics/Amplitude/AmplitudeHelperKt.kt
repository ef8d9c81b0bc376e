/*
 * Extension functions on SidekickAnalytics that start the Amplitude client and send it user
 * identity and custom properties. initializeAmplitude must run first, because the other calls go
 * through the nullable amplitudeClient and do nothing while it is null.
 */
package com.mibenia.composetemplate.Services.Analytics.Amplitude

import android.content.Context

import com.amplitude.api.Amplitude
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.model.User.User

import org.json.JSONObject

/**
 * Without an AMPLITUDE_API_KEY in the manifest the client stays null and the other calls skip it.
 */
fun SidekickAnalytics.initializeAmplitude(context: Context) {
    val apiKey = configuredKey("AMPLITUDE_API_KEY") ?: return
    amplitudeClient = Amplitude.getInstance().initialize(context, apiKey)
}

fun SidekickAnalytics.addUserDetailsToAmplitude(user: User) {
    // If the client is null, both calls are skipped.
    amplitudeClient?.setUserId(user.objectId)
    amplitudeClient?.setUserProperties(JSONObject().put("email", user.email).put("username", user.username))
}

fun SidekickAnalytics.setAmplitudeCustomDetails(key: String, value: Any) {
    amplitudeClient?.setUserProperties(JSONObject().put(key, value))
}
