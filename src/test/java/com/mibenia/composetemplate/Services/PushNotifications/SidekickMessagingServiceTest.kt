package com.mibenia.composetemplate.Services.PushNotifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.mibenia.composetemplate.MainActivity
import com.mibenia.composetemplate.idleUntil
import com.mibenia.composetemplate.initParse
import com.mibenia.composetemplate.model.Channel.Channel
import com.mibenia.composetemplate.model.Message.Message
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.signUpFreshUser
import com.mibenia.composetemplate.signUpOtherUser
import com.mibenia.composetemplate.view.ui.navigation.Root
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * A post or message push delivered as FCM would shows a notification that opens that post or channel; one for a
 * deleted post shows none. Needs the backend.
 */
@RunWith(RobolectricTestRunner::class)
class SidekickMessagingServiceTest {

    private val manager get() = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** Hands the service a push with [payload] as the device does. */
    private fun receive(payload: JSONObject) {
        val message = RemoteMessage(Bundle().apply {
            putString("push_id", "push-1"); putString("time", "2026-01-01T00:00:00Z"); putString("data", payload.toString())
        })
        Robolectric.buildService(SidekickMessagingService::class.java).get().onMessageReceived(message)
    }

    /** [receive]s the push; returns the notification it posts. */
    private fun deliver(payload: JSONObject): Notification {
        receive(payload)
        // Picasso retries and answers on delayed messages, which run only as the (paused) clock moves on.
        idleUntil("the push notification") { ShadowSystemClock.advanceBy(Duration.ofMillis(10)); shadowOf(manager).allNotifications.isNotEmpty() }
        return shadowOf(manager).allNotifications.single()
    }

    @Test
    fun postPushShowsNotificationOpeningThePost() {
        initParse()
        signUpFreshUser()
        val post = Post().apply { put("text", "push test post") }
        post.save()

        val notification = deliver(JSONObject().put("alert", "Someone commented on your post").put("post", post.objectId))
        assertEquals("Someone commented on your post", shadowOf(notification).contentText)
        assertEquals("https://www.example.com/post/${post.objectId}", shadowOf(notification.contentIntent).savedIntent.dataString)
    }

    // A push for a post deleted since shows nothing, and the app goes on.
    @Test
    fun pushForADeletedPostShowsNothing() {
        initParse()
        signUpFreshUser()
        val post = Post().apply { put("text", "deleted post"); save(); delete() }

        receive(JSONObject().put("alert", "Someone commented on your post").put("post", post.objectId))
        val lookedUp = System.currentTimeMillis() + 3_000
        idleUntil("the post looked up") { System.currentTimeMillis() > lookedUp }
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }

    // The sender's avatar can't be loaded here (no internet): the notification is posted without it.
    @Test
    fun messagePushShowsNotificationOpeningTheChannel() {
        initParse()
        val other = signUpOtherUser()
        val me = signUpFreshUser()
        val chat = Channel().apply { users = mutableListOf(other, me); save() }
        val message = Message().apply { content = "Hi there"; creator = other; channel = chat.objectId; channelObject = chat; save() }

        val notification = deliver(JSONObject().put("alert", "New message").put("message", message.objectId))
        assertEquals("New message", shadowOf(notification).contentText)
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals("https://www.example.com/channel/${chat.objectId}", tap.dataString)
        Robolectric.buildActivity(MainActivity::class.java, tap).setup()
        idleUntil("the channel opened") { Root.shared?.currentBackStackEntry?.arguments?.getString("channelId") == chat.objectId }
    }
}
