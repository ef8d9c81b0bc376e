/*
 * Opens the main feed for a freshly signed-up user and waits for its first load and its live
 * subscription. A second account then creates a post through plain REST calls, bypassing the SDK
 * and its signed-in user. The test passes only if that post's objectId shows up in feed.list
 * within the wait, which can happen only through a live event.
 */
package com.mibenia.composetemplate.viewmodel

import android.os.Looper
import com.mibenia.composetemplate.idleUntil
import com.mibenia.composetemplate.initParse
import com.mibenia.composetemplate.parseRest
import com.mibenia.composetemplate.model.Post.ViewModel.PostListViewModel
import com.mibenia.composetemplate.model.Query.PostQueryType
import com.mibenia.composetemplate.signUpFreshUser
import java.util.UUID
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Live feed: a post saved by another client appears in the open list without reloading. */
@RunWith(RobolectricTestRunner::class)
class ListViewModelLiveQueryTest {

    @Test
    fun postSavedByAnotherClientAppearsInTheFeed() {
        initParse()
        signUpFreshUser()
        val feed = PostListViewModel(PostQueryType.MainFeed)
        feed.loadPosts()
        // The subscription must exist before the other client saves; a post created earlier would
        // send its create event to nobody.
        idleUntil("feed loaded", 20_000) { feed.didStartQuery && feed.subscription != null && !feed.isLoading.value }
        // Give the subscription time to reach the server; nothing reloads the list after this.
        repeat(200) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

        val content = "live ${UUID.randomUUID()}"
        // Made over REST rather than with the SDK, so the SDK's current user stays signed in and
        // the post really comes from another session.
        val other = parseRest("users", JSONObject().put("username", "lq-${UUID.randomUUID()}").put("password", "pw-123456").toString())
        val token = other.getString("sessionToken")
        // The name and url this upload returns are copied into the post's image field as a File
        // reference.
        val file = parseRest("files/live.png", "x", "image/png", mapOf("X-Parse-Session-Token" to token))
        val id = parseRest("classes/post",
            JSONObject().put("content", content).put("image", JSONObject().put("__type", "File").put("name", file.getString("name")).put("url", file.getString("url"))).toString(),
            headers = mapOf("X-Parse-Session-Token" to token),
        ).getString("objectId")

        // Matching by objectId rather than by the content text ties the check to exactly the post
        // created above.
        idleUntil("live post in the feed", 20_000) { feed.list.any { it.objectId == id } }
    }
}
