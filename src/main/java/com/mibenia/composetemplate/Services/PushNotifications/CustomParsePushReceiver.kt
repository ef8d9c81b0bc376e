package com.mibenia.composetemplate.Services.PushNotifications

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle

import androidx.core.app.NotificationCompat

import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.Message.Message
import com.mibenia.composetemplate.model.Message.getChannelForMessage
import com.mibenia.composetemplate.model.Message.getMessageForId
import com.mibenia.composetemplate.model.Post.DeepLinkable
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.getPostWithId
import com.mibenia.composetemplate.model.User.generateProfilePictureForUser
import com.parse.ParsePushBroadcastReceiver
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

class CustomParsePushReceiver: ParsePushBroadcastReceiver() {

    /**
     * These hold state between an async fetch and the notification build. Each value is set just
     * before super.onPushReceive and consumed by getLargeIcon or getNotification.
     */
    var tempBitmap: Bitmap? = null
    var deepLinkable: DeepLinkable? = null

    override fun onPushOpen(context: Context?, intent: Intent?) {
        // The deep link is set up before super opens the activity.
        setupPushAction(intent)

        super.onPushOpen(context, intent)

        println("opened push from custom receiver")
        println(intent?.extras)
    }

    fun getPayloadTypeForIntent(intent: Intent): PayloadType {
        val data = intent.extras?.get(PUSH_DATA)?.toString()
        if (data != null) {
            val json = JSONObject(data)
            // If both keys are present, "post" wins. A push with no data is treated as other.
            if (json.has("post")) {
                return PayloadType.post
            }
            if (json.has("message")) {
                return PayloadType.message
            }

            return PayloadType.other
        }

        return PayloadType.other
    }

    fun loadImage(context: Context?, url: String, callback: (bitmap: Bitmap?) -> Unit) {
        // Picasso's into must be called on the main thread. The callback is also delivered on
        // Main.
        CoroutineScope(Dispatchers.Main).launch {
            Picasso.with(context).load(url).into(object: Target {
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    println("// loaded bitmap is here (bitmap)")
                    CoroutineScope(Dispatchers.Main).launch {
                        callback(bitmap)
                    }
                }

                override fun onBitmapFailed(errorDrawable: Drawable?) {
                    CoroutineScope(Dispatchers.Main).launch {
                        callback(null)
                    }
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                }

            })
        }
    }

    /**
     * Post and message pushes show no notification right away. super.onPushReceive runs only after
     * the fetch and image load finish, so tempBitmap and deepLinkable are ready when the
     * notification is built.
     */
    override fun onPushReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }

        // This catches only errors raised synchronously, such as malformed JSON in the payload.
        // Failures inside the later fetch callbacks are not caught here.
        try {
            val typeForIntent = getPayloadTypeForIntent(intent)

            when (typeForIntent) {
                PayloadType.post -> {
                    println("this is a post push")
                    handlePostIfNecessary(intent, context)
                }
                PayloadType.message -> {
                    println("this is a message push, add logic here later")
                    handleMessageIfNecessary(intent, context)
                }
                PayloadType.other -> {
                    println("this is an other push")
                    super.onPushReceive(context, intent)
                    setupPushAction(intent, true)
                }
            }

        } catch (e: Exception) {
            println("there was an error opening push")
            println(e.message)
            e.printStackTrace()
            SidekickAnalytics.shared.logEvent("error_opening_push")
        }
    }

    private fun handlePostIfNecessary(intent: Intent, context: Context?) {
        val pushData = retrievePushData(intent)
        pushData?.post?.let { postId ->
            println("has post")
            Post.getPostWithId(postId) { post ->
                println("got post")
                onReceivePost(post, context, intent)
            }
        }
    }

    private fun handleMessageIfNecessary(intent: Intent, context: Context?) {
        val pushData = retrievePushData(intent)
        pushData?.message?.let { messageId ->
            println("has message")
            Message.getMessageForId(messageId) { message, error ->
                println("#debuggingMessage - onReceive $message")
                onReceiveMessage(message, context, intent)
            }
        }
    }

    private fun onReceiveMessage(message: Message?, context: Context?, intent: Intent) {
        println("onReceiveMessage called with message: $message, context: $context, intent: $intent")
        // This starts from the message's channelObject and is replaced below if the channel lookup
        // succeeds.
        deepLinkable = message?.channelObject as DeepLinkable?
        println("deepLinkable set to: $deepLinkable")
        // If the message is null, no notification is posted.
        if (message != null) {
            message.getChannelForMessage(message) { channel, error ->
                if (channel != null) {
                    println("Channel found: $channel")
                    this.deepLinkable = channel as DeepLinkable

                    channel.initializeVM {
                        println("Channel ViewModel initialized")

                        val user = message.creator
                        val generatedString = user?.generateProfilePictureForUser()

                        if (user != null && generatedString != null) {
                            println("Profile picture URL generated: $generatedString")
                            loadImage(context, generatedString) { tempBitmap ->
                                println("Image loaded: $tempBitmap")
                                // This must be set before super.onPushReceive, which builds the
                                // notification and reads the bitmap through getLargeIcon.
                                this.tempBitmap = tempBitmap
                                // If loading fails, the callback gets null and the notification is
                                // posted without a large icon.
                                super.onPushReceive(context, intent)
                                setupPushAction(intent, true)
                            }
                        } else {
                            println("Profile picture URL is null")
                            super.onPushReceive(context, intent)
                            setupPushAction(intent, true)
                        }
                    }
                } else {
                    println("Channel not found, error: ${error?.localizedMessage}")
                    super.onPushReceive(context, intent)
                    setupPushAction(intent, true)
                }
            }
        }
    }

    private fun onReceivePost(post: Post?, context: Context?, intent: Intent) {
        this.deepLinkable = post as DeepLinkable?
        post?.let {
            it.initializeVM {
                it.medium_image?.url?.let { urlString ->
                    loadImage(context, urlString) { tempBitmap ->
                        this.tempBitmap = tempBitmap
                        super.onPushReceive(context, intent)
                        setupPushAction(intent, true)
                    }
                } ?: run {
                    super.onPushReceive(context, intent)
                    setupPushAction(intent, true)
                }
            }
        }
    }

    // The pending deep link is used for one notification only.
    override fun getNotification(context: Context, intent: Intent): NotificationCompat.Builder? {
        val deepLinkable = this.deepLinkable
        this.deepLinkable = null
        return newGetNotification(context, intent, deepLinkable)
    }

    override fun getContentIntent(extras: Bundle?, packageName: String?): Intent {
        return super.getContentIntent(extras, packageName)
    }

    override fun getActivity(context: Context?, intent: Intent): Class<out Activity> {
        return super.getActivity(context, intent)
    }

    override fun getSmallIconId(context: Context?, intent: Intent?): Int {
        return super.getSmallIconId(context, intent)
    }

    // A preloaded bitmap is handed out once, then cleared.
    override fun getLargeIcon(context: Context?, intent: Intent?): Bitmap? {
        // The bitmap is handed out once and then cleared, so a later push without its own image
        // does not reuse it.
        if (tempBitmap != null) {
            val theEvent = tempBitmap
            tempBitmap = null

            return theEvent
        }

        val returnVal = if (intent == null) {
            null
        } else {
            super.getLargeIcon(context, intent)
        }
        return returnVal
    }

    override fun createNotificationChannel(context: Context?, notificationChannel: NotificationChannel?) {
        // The channel passed in is ignored. Every notification uses the "parse_push" channel at
        // high importance. Android keeps a channel's importance fixed once the app creates it.
        val channel = NotificationChannel("parse_push", "Push notifications", NotificationManager.IMPORTANCE_HIGH)
        channel.importance = NotificationManager.IMPORTANCE_HIGH
        super.createNotificationChannel(context, channel)
    }

    override fun getNotificationChannel(context: Context?, intent: Intent?): NotificationChannel? {
        // This id must match the one used in createNotificationChannel.
        return NotificationChannel("parse_push", "Push notifications", NotificationManager.IMPORTANCE_HIGH)
    }

    enum class PayloadType {
        post,
        message,
        other
    }

    class PushContent(json: JSONObject) {
        /**
         * optInt returns 0 when the key is missing, so badge is never null. The optString fields
         * are empty strings when their keys are absent.
         */
        val badge: Int? = json.optInt("badge")
        val alert: String = json.optString("alert")
        val post: String = json.optString("post")
        val message: String = json.optString("message")
        val image: String = json.optString("image")
    }

    companion object {
        val PUSH_DATA: String = "com.parse.Data"
        val shared = CustomParsePushReceiver()

        enum class type {
            post,
            message
        }
    }

}
