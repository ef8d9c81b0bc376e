package com.mibenia.composetemplate.Services.PushNotifications

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.mibenia.composetemplate.idleUntil
import com.mibenia.composetemplate.initParse
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.signUpFreshUser
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J29: a post push delivered as FCM would shows a notification that opens that post. Needs the backend. */
@RunWith(RobolectricTestRunner::class)
class SidekickMessagingServiceTest {

    @Test
    fun postPushShowsNotificationOpeningThePost() {
        initParse()
        signUpFreshUser()
        val post = Post().apply { put("text", "push test post") }
        post.save()

        val payload = JSONObject().put("alert", "Someone commented on your post").put("post", post.objectId)
        val message = RemoteMessage(Bundle().apply {
            putString("push_id", "push-1"); putString("time", "2026-01-01T00:00:00Z"); putString("data", payload.toString())
        })
        Robolectric.buildService(SidekickMessagingService::class.java).get().onMessageReceived(message)

        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        idleUntil("the push notification", 20_000) { shadowOf(manager).allNotifications.isNotEmpty() }
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Someone commented on your post", shadowOf(notification).contentText)
        assertEquals("https://www.example.com/post/${post.objectId}", shadowOf(notification.contentIntent).savedIntent.dataString)
    }
}
