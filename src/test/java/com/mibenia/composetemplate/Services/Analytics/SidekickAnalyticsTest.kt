package com.mibenia.composetemplate.Services.Analytics

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.mibenia.composetemplate.AppUiTest
import com.mibenia.composetemplate.idleUntil
import com.mibenia.composetemplate.signUpFreshUser
import com.mibenia.composetemplate.view.ui.navigation.Root
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * From MainActivity's start each SDK's client is set from the app's settings (Intercom's from the default skeleton
 * on the backend), and an event the app logs goes through every one. Settings' Contact Support then presents
 * Intercom's messenger (starts its activity; offline it goes no further). One test, as Intercom keeps one client a JVM.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class SidekickAnalyticsTest : AppUiTest() {

    @Test
    fun appEventsReachEveryClientAndSupportOpensIntercom() {
        val analytics = SidekickAnalytics.shared
        signUpFreshUser()
        idleUntil("the SDKs set up") { analytics.loggedEvents.containsKey("Initialized_On_V2") }
        assertNotNull(analytics.cleverTapDefaultInstance)
        assertNotNull(analytics.amplitudeClient)
        assertNotNull(analytics.appsFlyer)
        assertTrue(analytics.intercomInitialized)

        rule.onNodeWithText("Profile", useUnmergedTree = true).performClick()
        idleUntil("profile") { Root.shared?.currentDestination?.route == "Profile" }
        rule.waitUntil(20_000) { analytics.loggedEvents.containsKey("ViewedScreen_Profile") }

        rule.onNodeWithContentDescription("Settings").performClick()
        idleUntil("settings") { Root.shared?.currentDestination?.route == "SettingsScreen" }
        waitForText("Contact Support")
        rule.onNodeWithText("Contact Support").performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        idleUntil("the messenger started", 5_000) {
            generateSequence { app.nextStartedActivity }.any { it.component?.className.orEmpty().startsWith("io.intercom.android.sdk.") }
        }
    }
}
