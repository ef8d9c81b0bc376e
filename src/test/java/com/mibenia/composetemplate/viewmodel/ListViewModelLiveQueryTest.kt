package com.mibenia.composetemplate.viewmodel

import android.os.Looper
import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.idleUntil
import com.mibenia.composetemplate.initParse
import com.mibenia.composetemplate.model.Post.ViewModel.PostListViewModel
import com.mibenia.composetemplate.model.Query.PostQueryType
import com.mibenia.composetemplate.signUpFreshUser
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J8 live feed: a post saved by another client appears in the open list without reloading. */
@RunWith(RobolectricTestRunner::class)
class ListViewModelLiveQueryTest {

    @Test
    fun postSavedByAnotherClientAppearsInTheFeed() {
        initParse()
        signUpFreshUser()
        val feed = PostListViewModel(PostQueryType.MainFeed)
        feed.loadPosts()
        idleUntil("feed loaded", 20_000) { feed.didStartQuery && feed.subscription != null && !feed.isLoading.value }
        // Give the subscription time to reach the server; nothing reloads the list after this.
        repeat(200) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

        val content = "live ${UUID.randomUUID()}"
        val other = rest("users", "application/json", JSONObject().put("username", "lq-${UUID.randomUUID()}").put("password", "pw-123456").toString())
        val token = other.getString("sessionToken")
        val file = rest("files/live.png", "image/png", "x", token)
        val id = rest("classes/post", "application/json",
            JSONObject().put("content", content).put("image", JSONObject().put("__type", "File").put("name", file.getString("name")).put("url", file.getString("url"))).toString(), token,
        ).getString("objectId")

        idleUntil("live post in the feed", 20_000) { feed.list.any { it.objectId == id } }
    }

    /** A second client: Parse's REST API with the app's keys (and another user's session). */
    private fun rest(path: String, type: String, body: String, sessionToken: String? = null): JSONObject {
        val res = RuntimeEnvironment.getApplication().resources
        val connection = URL(res.getString(R.string.parse_server_url) + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("X-Parse-Application-Id", res.getString(R.string.parse_api_key))
        connection.setRequestProperty("X-Parse-Client-Key", res.getString(R.string.parse_client_key))
        connection.setRequestProperty("Content-Type", type)
        sessionToken?.let { connection.setRequestProperty("X-Parse-Session-Token", it) }
        connection.outputStream.use { it.write(body.toByteArray()) }
        return JSONObject(connection.inputStream.bufferedReader().readText())
    }
}
