package com.mibenia.composetemplate.Services.Analytics.Appsflyer

import android.content.Context

import com.appsflyer.AppsFlyerLib
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics

/**
 * Without an APPSFLYER_DEV_KEY in the manifest AppsFlyer is not started and appsFlyer stays null.
 */
fun SidekickAnalytics.initializeAppsFlyer(context: Context) {
    val devKey = configuredKey("APPSFLYER_DEV_KEY") ?: return
    appsFlyer = AppsFlyerLib.getInstance().init(devKey, null, context)
    appsFlyer?.start(context)
}
