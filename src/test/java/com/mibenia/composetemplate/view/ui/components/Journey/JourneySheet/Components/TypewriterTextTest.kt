package com.mibenia.composetemplate.view.ui.components.Journey.JourneySheet.Components

import androidx.compose.material3.Text
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A journey prompt's Continue/Skip/No buttons ride in TypewriterText's content: it must show them. */
@RunWith(RobolectricTestRunner::class)
class TypewriterTextTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun showsItsContentUnderTheText() {
        rule.setContent { TypewriterText("Take the next step", content = { Text("Continue") }) }
        rule.onNodeWithText("Continue").assertIsDisplayed()
    }
}
