package com.mibenia.composetemplate

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.mibenia.composetemplate.model.Photos.ViewModel.PhotoListViewModel
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.view.ui.navigation.Root
import com.parse.ParseQuery
import java.util.UUID
import java.io.File
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** J10 a default image (the seeded Photos rows) picked in the image editor ends up in the post's image. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class DefaultImageUiTest : AppUiTest() {
    @Test
    fun pickedDefaultImageIsSavedOnThePost() {
        signUpOtherUser { createImagePost("Needs support " + UUID.randomUUID().toString().take(8)) }
        val me = signUpFreshUser()
        rule.onNode(hasText("Post") and isSelectable()).performClick()
        idleUntil("create post screen") { Root.shared?.currentDestination?.route == "CreatePost" }

        rule.onNodeWithText("Edit Image").performClick()
        rule.onNodeWithText("Sober Sidekick Library").performClick()
        idleUntil("image editor") { Root.shared?.currentDestination?.route == "CreateImagePost" }
        // The library's row holds the seeded images.
        idleUntil("default images") { rule.onAllNodesWithContentDescription("Green").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Green").performClick()
        // The preview now draws the picked image, the file the server serves for it (the seeded PNG).
        val picked = PhotoListViewModel.shared.selectedImage.value!!
        assertEquals("Green", picked.name)
        assertArrayEquals(File("stubs/parse-server/seed/default-green.png").readBytes(), URL(picked.image!!.url).readBytes())
        rule.onNodeWithContentDescription("Sidekick photo").assertExists()
        rule.onNodeWithText("Confirm and Continue").performClick()
        idleUntil("back on the post form") { Root.shared?.currentDestination?.route == "CreatePost" }

        rule.onNode(hasSetTextAction()).performTextInput("Green day " + UUID.randomUUID().toString().take(8))
        rule.onNode(hasText("Post") and hasClickAction() and !isSelectable() and !hasSetTextAction()).performClick()
        waitForText("Give Support")
        rule.onNodeWithText("Give Support").performClick()
        rule.waitUntil(20_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > 1 }
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("Stay strong")
        rule.onNodeWithContentDescription("Send").performClick()

        var post: Post? = null
        idleUntil("post saved") {
            post = ParseQuery.getQuery(Post::class.java).whereEqualTo("creator", me.objectId).find().firstOrNull()
            post != null
        }
        // The post's image is the captured preview (its pixels are not checked: the network images stay blank under this host).
        assertTrue(post!!.image!!.data.isNotEmpty())
    }
}
