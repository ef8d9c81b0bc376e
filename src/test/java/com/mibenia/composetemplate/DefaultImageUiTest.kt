package com.mibenia.composetemplate

import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.mibenia.composetemplate.model.Photos.ViewModel.PhotoListViewModel
import com.mibenia.composetemplate.view.ui.navigation.Root
import java.util.UUID
import java.io.File
import java.net.URL
import kotlin.math.abs
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A default image (the seeded Photos rows) picked in the image editor ends up in the post's image. */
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
        // View All opens the sheet of all default images; a tapped one shows full screen with its Select button.
        rule.onNodeWithText("Default Images: View All").performClick()
        idleUntil("the sheet's grid") { rule.onAllNodesWithContentDescription("Green").fetchSemanticsNodes().size > 1 }
        rule.onAllNodesWithContentDescription("Green").onLast().performClick()
        waitForText("Select")
        rule.onNodeWithText("Select").assertIsDisplayed().performClick()
        // The preview now draws the picked image, the file the server serves for it (the seeded PNG).
        val picked = PhotoListViewModel.shared.selectedImage.value!!
        assertEquals("Green", picked.name)
        assertArrayEquals(File("stubs/parse-server/seed/default-green.png").readBytes(), URL(picked.image!!.url).readBytes())
        rule.onNodeWithContentDescription("Sidekick photo").assertExists()
        rule.onNodeWithText("Confirm and Continue").performClick()
        idleUntil("back on the post form") { Root.shared?.currentDestination?.route == "CreatePost" }

        val post = postGivingSupport("Green day " + UUID.randomUUID().toString().take(8), "Stay strong", me)
        // The post's image is the captured preview, which draws the picked image (solid #6FAF7A).
        val bitmap = post.image!!.data.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val green = pixels.count { abs(Color.red(it) - 0x6F) < 12 && abs(Color.green(it) - 0xAF) < 12 && abs(Color.blue(it) - 0x7A) < 12 }
        assertTrue("picked image's pixels: $green of ${pixels.size}", green > pixels.size / 4)
    }
}
