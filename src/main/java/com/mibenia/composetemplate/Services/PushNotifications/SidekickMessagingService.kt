/*
 * Receives Firebase messages through Parse's messaging service. Parse handles each message first,
 * then the installation badge count goes up and is saved. CleverTap payloads are turned into
 * notifications with a viewed event, and Intercom payloads are passed to Intercom. The CleverTap
 * and Intercom checks each read the same data map independently.
 */
package com.mibenia.composetemplate.Services.PushNotifications

import android.os.Bundle
import android.util.Log

import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.messaging.RemoteMessage
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.view.ui.ParseUtil
import com.parse.ParseInstallation
import com.parse.fcm.ParseFirebaseMessagingService

import io.intercom.android.sdk.push.IntercomPushClient

class SidekickMessagingService : ParseFirebaseMessagingService() {

    val TAG = "Service"

    init {
        println("SidekickMessagingService init")

        // Reading SidekickAnalytics.shared makes sure that object is initialized whenever the
        // service is created.
        SidekickAnalytics.shared
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        println("on message received in Parse Firebase Messaging Service")

        // The ParseUtil instance is discarded, so it is built only for whatever its constructor
        // does with this service as context.
        ParseUtil(this)

        // Parse's own push handling runs first, before the badge, CleverTap and Intercom steps
        // below.
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "From: ${remoteMessage.from}")
        Log.d(TAG, "Notification Message Body: " + remoteMessage.notification?.body)
        Log.d(TAG, "Notification Message Body: " + remoteMessage.notification?.title)
        // incrementing the badge
        ParseInstallation.getCurrentInstallation().run { increment("badge"); saveInBackground() }
        // handling notifications for clever tap
        checkIfClevertap(remoteMessage)

        // for intercom push notification
        val data: Map<String, String> = remoteMessage.data
        if (IntercomPushClient().isIntercomPush(data)){
            IntercomPushClient().handlePush(this.application, data)
        }
    }

    /*
       When a notification was triggered from CleverTap, create it and record
       the notification viewed event.
   */
    fun checkIfClevertap(message : RemoteMessage) {
        val data = message.data
        try {
            if (data.isNotEmpty()) {
                // CleverTap's calls take a Bundle, so every string entry of the data map is copied
                // into one.
                val extras = Bundle()
                for ((key, value) in data) {
                    extras.putString(key, value)
                }
                // CleverTap decides from the extras whether it sent the message, and other
                // payloads are left alone.
                if (CleverTapAPI.getNotificationInfo(extras).fromCleverTap) {
                    CleverTapAPI.createNotification(applicationContext, extras)
                    val cleverTapAPI = CleverTapAPI.getDefaultInstance(applicationContext);
                    // getDefaultInstance can return null, so the viewed event is recorded only
                    // when an instance exists.
                    if (cleverTapAPI !== null){
                        cleverTapAPI.pushNotificationViewedEvent(extras)
                    }
                }
            }
        } catch (t: Throwable) {
            // Any Throwable is caught and only logged, so a bad payload neither crashes the
            // service nor stops the Intercom step in onMessageReceived.
            Log.d("MYFCMLIST", "Error parsing FCM message", t)
        }
    }

    companion object
}
