// Stands in for Xiaomi's GetApps install-referrer client (com.miui.referrer:homereferrer, not served here), which the
// AppsFlyer SDK links against at start. The real one connects to the GetApps store's referrer service; this host has
// no such store, so a connection finishes as the real one's does without it: SERVICE_UNAVAILABLE, and no referrer.
package com.miui.referrer.api

import android.content.Context

interface GetAppsReferrerStateListener {
    fun onGetAppsReferrerSetupFinished(responseCode: Int)
    fun onGetAppsServiceDisconnected()
}

class GetAppsReferrerDetails(
    val installReferrer: String, val installVersion: String,
    val referrerClickTimestampSeconds: Long, val installBeginTimestampSeconds: Long,
    val referrerClickTimestampServerSeconds: Long, val installBeginTimestampServerSeconds: Long,
)

class GetAppsReferrerClient private constructor(private val context: Context) {
    class Builder(private val context: Context) {
        fun build() = GetAppsReferrerClient(context)
    }

    companion object {
        const val SERVICE_UNAVAILABLE = 1
        fun newBuilder(context: Context) = Builder(context)
    }

    fun startConnection(listener: GetAppsReferrerStateListener) = listener.onGetAppsReferrerSetupFinished(SERVICE_UNAVAILABLE)

    fun isReady() = false

    fun getInstallReferrer(): GetAppsReferrerDetails = throw IllegalStateException("not connected to the GetApps store (${context.packageName})")

    fun endConnection() {}
}
