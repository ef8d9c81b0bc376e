package com.mibenia.composetemplate

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.After
import org.junit.Before
import org.junit.Rule
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.ViewModel.CreatePostViewModel
import com.mibenia.composetemplate.model.Post.createPost
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.saveWithProgress
import com.parse.ParseFile
import com.parse.ParseQuery
import com.parse.ParseUser
import com.mibenia.composetemplate.model.User.authenticate
import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.CommentFormViewModel
import org.junit.Assert.assertTrue
import com.mibenia.composetemplate.view.ui.ParseUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import org.json.JSONObject

/** Runs the main looper (where Parse and the view models post their callbacks) until [done] holds. */
fun idleUntil(what: String, timeoutMs: Long = 20_000, done: () -> Boolean) {
    val main = shadowOf(Looper.getMainLooper())
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        main.idle()
        if (done()) break
        if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
        Thread.sleep(10)
    }
}

/** Runs the main looper a little longer, so Parse callbacks still in flight land in this test, not in the next one's set-up. */
fun settle() = repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

/** The app's own Parse set-up on the test application (the backend runs at localhost:1337). */
fun initParse() {
    ParseUtil(RuntimeEnvironment.getApplication())
}

/**
 * The backend's REST API as a second client, with the app's keys from its settings; [headers] add a session
 * token or the master key. With a [body] it is a POST, else a GET.
 */
fun parseRest(path: String, body: String? = null, type: String = "application/json", headers: Map<String, String> = emptyMap()): JSONObject {
    val res = RuntimeEnvironment.getApplication().resources
    val connection = URL(res.getString(R.string.parse_server_url) + path).openConnection() as HttpURLConnection
    connection.setRequestProperty("X-Parse-Application-Id", res.getString(R.string.parse_api_key))
    connection.setRequestProperty("X-Parse-Client-Key", res.getString(R.string.parse_client_key))
    connection.setRequestProperty("Content-Type", type)
    headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
    body?.let { connection.doOutput = true; connection.outputStream.use { out -> out.write(it.toByteArray()) } }
    return JSONObject(connection.inputStream.bufferedReader().readText())
}

/** Signs up (and so logs in) a new user through the app's User.authenticate. */
fun signUpFreshUser(): User {
    initParse()
    val name = "t" + UUID.randomUUID().toString().take(10)
    var result: User.AuthResult? = null
    User.authenticate(User.SignUp(name, "$name@example.com", "5550100", "secret1"),
        RuntimeEnvironment.getApplication(), CoroutineScope(Dispatchers.Main)) { if (result == null) result = it }
    idleUntil("sign up") { result != null }
    return (result as? User.Success)?.user ?: throw AssertionError("sign up failed: $result")
}

/** An image post by the current user, made as the post creation screen makes it (image file first). */
fun createImagePost(content: String): Post {
    val file = ParseFile("image.jpg", ByteArray(64) { it.toByte() })
    var saved = false
    file.saveWithProgress({}) { _, e -> assertEquals(null, e); saved = true }
    idleUntil("image upload") { saved }
    var post: Post? = null
    Post.createPost(content, CreatePostViewModel.SaveAbleImage(file, 1.0)) { p, e -> assertEquals(null, e); post = p }
    idleUntil("post save") { post != null }
    return post!!
}

/**
 * Another user: signed up, [whileSignedIn] run as them, signed out, then fetched as this device sees other users. The app keeps a
 * signed-out user's view model cached with their session's User object, which that session's late
 * writes (qualifiers) leave dirty, so a follow or channel saved with it fails ("Cannot save a ParseUser
 * that is not authenticated"); it is dropped here, as for any user not signed in on this device.
 */
fun signUpOtherUser(whileSignedIn: () -> Unit = {}): User =
    ParseQuery.getQuery(User::class.java).get(signUpAndLeave(whileSignedIn).objectId)

/** A user signed up, [then] run as them, signed out and their view model dropped (as signUpOtherUser says why), kept as
 * signed up (with the email that logInAgain needs); [logInAgain] brings them back. */
fun signUpAndLeave(then: () -> Unit = {}): User {
    val user = signUpFreshUser()
    then()
    ParseUser.logOut()
    User.viewModels.remove(user.objectId)
    return user
}

/** Logs a user made by signUpFreshUser in again through the app's log-in. */
fun logInAgain(user: User) {
    var result: User.AuthResult? = null
    User.authenticate(User.Login(user.email!!, "secret1"), RuntimeEnvironment.getApplication(), CoroutineScope(Dispatchers.Main)) { result = it }
    idleUntil("log in") { result != null }
    assertTrue("log in: $result", result is User.Success)
}

/** A comment by the current user on [post], sent as the comment form sends one, with the user's totals saved. */
fun commentOn(post: Post, text: String) {
    val form = CommentFormViewModel(CommentFormViewModel.PostContent(post))
    var sent: Comment? = null
    form.onCommentSent = { sent = it }
    form.keyboardViewModel.text.value = text
    form.onNext()
    idleUntil("comment sent") { sent != null }
    idleUntil("today's comments saved") { ParseQuery.getQuery(User::class.java).get(ParseUser.getCurrentUser().objectId).todaysComments!! > 0 }
}

/** What the app's UI tests share: MainActivity under the compose rule, signed out after each test. */
abstract class AppUiTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun setUp() = initParse()

    // The signed-up user must not stay signed in for the next test.
    @After
    fun signOut() { settle(); ParseUser.logOut() }

    /** Waits for [text] to show, running the main looper (where Parse and the sheets post their work). */
    fun waitForText(text: String) = idleUntil(text) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * On the post form: types [content], taps the form's Post button (the bottom bar's tab and the field's label carry the
     * same text), gives the support the app asks for first ([support] on the offered post) and returns [creator]'s saved post.
     */
    fun postGivingSupport(content: String, support: String, creator: User): Post {
        rule.onNode(hasSetTextAction()).performTextInput(content)
        rule.onNode(hasText("Post") and hasClickAction() and !isSelectable() and !hasSetTextAction()).performClick()
        waitForText("Give Support")
        rule.onNodeWithText("Give Support").performClick()
        rule.waitUntil(20_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > 1 }
        rule.onAllNodes(hasSetTextAction())[1].performTextInput(support)
        rule.onNodeWithContentDescription("Send").performClick()
        var post: Post? = null
        idleUntil("post saved") {
            post = ParseQuery.getQuery(Post::class.java).whereEqualTo("creator", creator.objectId).find().firstOrNull()
            post != null
        }
        return post!!
    }
}
