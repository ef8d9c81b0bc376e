package com.mibenia.composetemplate.Services.Analytics

import com.mibenia.composetemplate.idleUntil
import com.mibenia.composetemplate.initParse
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J30: the launch event goes through every client that is set; with no keys configured the others stay unset. */
@RunWith(RobolectricTestRunner::class)
class SidekickAnalyticsTest {

    @Test
    fun launchEventReachesTheClientsThatAreSet() {
        initParse()
        val analytics = SidekickAnalytics.shared
        analytics.initializeApis(RuntimeEnvironment.getApplication())
        analytics.logEvent("Android_Launch")

        idleUntil("the launch events", 20_000) { analytics.loggedEvents.keys.containsAll(listOf("Android_Launch", "Initialized_On_V2")) }
        assertNull(analytics.cleverTapDefaultInstance)
        assertNull(analytics.amplitudeClient)
        assertNull(analytics.appsFlyer)
        assertFalse(analytics.intercomInitialized)
    }
}
