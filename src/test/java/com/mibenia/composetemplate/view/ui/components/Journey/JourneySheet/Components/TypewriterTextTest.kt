/*
 * Renders TypewriterText under Robolectric with a Continue label as its content, then checks that
 * the label is on screen. The rule chain runs the activity registration first and only then the
 * compose rule, which launches a ComponentActivity to host what setContent gives it.
 */
package com.mibenia.composetemplate.view.ui.components.Journey.JourneySheet.Components

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A journey prompt's Continue/Skip/No buttons ride in TypewriterText's content: it must show them. */
@RunWith(RobolectricTestRunner::class)
class TypewriterTextTest {
    /**
     * Not annotated as a rule itself: the chain below wraps it, so it starts only after the
     * activity entry exists.
     */
    private val compose = createComposeRule()

    // The app's manifest declares no ComponentActivity, which the compose rule hosts its content in.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            // addActivityIfNotPresent leaves an existing entry untouched, so this step does
            // nothing if the activity is already registered.
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose)

    @Test
    fun showsItsContentUnderTheText() {
        compose.setContent { TypewriterText("Take the next step", content = { Text("Continue") }) }
        // assertIsDisplayed fails both when no node has this text and when the node lies outside
        // the visible bounds.
        compose.onNodeWithText("Continue").assertIsDisplayed()
    }
}
