/*
 * Drives post creation end to end under Robolectric, then checks what the backend stored against
 * what the screen held. Another user's image post is made first so the give-support step has one
 * to offer. A fresh user then opens the Post tab, and postGivingSupport writes the text and
 * returns the saved post. The test compares that post's content with the typed text, and its image
 * with the bitmap the composer view model captured.
 */
package com.mibenia.composetemplate

import android.graphics.BitmapFactory
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.performClick
import com.mibenia.composetemplate.model.Post.ViewModel.CreatePostViewModel
import com.mibenia.composetemplate.view.ui.navigation.Root
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A post made on the post creation screen: text, the captured quote image, give support first, post-is-live sheet. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class CreatePostUiTest : AppUiTest() {
    @Test
    fun postWithCapturedImageIsSavedAfterGivingSupport() {
        // Someone else's post, so the give-support step has one to offer.
        signUpOtherUser { createImagePost("Needs support " + UUID.randomUUID().toString().take(8)) }
        val me = signUpFreshUser()
        val composer = CreatePostViewModel.shared.value

        rule.onNode(hasText("Post") and isSelectable()).performClick()
        idleUntil("create post screen") { Root.shared?.currentDestination?.route == "CreatePost" }
        val text = "My first day " + UUID.randomUUID().toString().take(8)
        val post = postGivingSupport(text, "You've got this", me)
        waitForText(RuntimeEnvironment.getApplication().getString(R.string.your_post_is_live))
        assertEquals(text, post.content)
        // The composer was read before the screen opened, and its captured bitmap must be non-null
        // by now, because the saved image's size is compared with it.
        val captured = composer.imageFormViewModel.bitmap.value!!
        val bytes = post.image!!.data
        val saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(captured.width to captured.height, saved.width to saved.height)
        // Samples one pixel every 20 in each direction; a 1000 by 1000 image gives 50 by 50, or
        // 2500 samples, whose distinct colours must number more than 10.
        val colours = (0 until saved.height step 20).flatMap { y -> (0 until saved.width step 20).map { x -> saved.getPixel(x, y) } }.toSet()
        assertTrue("the image holds what the screen drew, not one colour", colours.size > 10)
    }
}
