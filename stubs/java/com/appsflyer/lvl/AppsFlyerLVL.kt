// Stands in for AppsFlyer's License Verification Library (com.appsflyer:lvl, not served here). The AppsFlyer SDK calls it
// at start, and the JVM must find it to link that SDK. The real one asks Google Play's licensing service, which this
// host lacks: like the real one without that service, it reports a failure (the install stays unverified).
package com.appsflyer.lvl

import android.content.Context

object AppsFlyerLVL {
    interface resultListener {
        fun onLvlResult(signedData: String?, signature: String?)
        fun onLvlFailure(e: Exception?)
    }

    @JvmStatic
    fun checkLicense(nonce: Long, context: Context, listener: resultListener) =
        listener.onLvlFailure(IllegalStateException("no Google Play licensing service for ${context.packageName} (nonce $nonce)"))
}
