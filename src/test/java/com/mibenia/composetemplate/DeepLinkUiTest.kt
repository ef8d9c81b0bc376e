/*
 * Checks that navigating to a post's web link shows that post's content when the app holds no view
 * model for it.
 */
package com.mibenia.composetemplate

import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithText
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.view.ui.navigation.Root
import java.util.UUID
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class DeepLinkUiTest : AppUiTest() {
    // A post link opens that post even when the app has not loaded it (as on a cold start from a push).
    @Test
    fun postLinkOpensItsPost() {
        val name = "dl" + UUID.randomUUID().toString().take(8)
        val user = User().apply { setUsername(name); setPassword("secret1"); setEmail("$name@example.com") }
        user.signUp()
        val post = Post().apply { content = "Linked post $name"; poster = user; creator = user.objectId }
        post.save()
        // Removing the cached view model means the opened screen cannot use one already loaded for
        // this id.
        Post.vms.remove(post.objectId)

        rule.runOnUiThread { Root.shared!!.navigate(Uri.parse("https://www.example.com/post/${post.objectId}")) }
        // Passes once any node shows the post's content, within 20 seconds.
        rule.waitUntil(20_000) { rule.onAllNodesWithText("Linked post $name").fetchSemanticsNodes().isNotEmpty() }
    }
}
