// Stands in for parse-fcm's ParseFirebaseMessagingService: FCM token onto the ParseInstallation, Parse pushes to ParsePushBroadcastReceiver.
package com.parse.fcm

import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.parse.ParseInstallation
import com.parse.ParsePushBroadcastReceiver

open class ParseFirebaseMessagingService : FirebaseMessagingService() {

    /** Stores the new FCM token as the installation's deviceToken (pushType "gcm") and saves it. */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val installation = ParseInstallation.getCurrentInstallation()
        if (installation.deviceToken != token || installation.pushType != PUSH_TYPE) {
            installation.deviceToken = token
            installation.pushType = PUSH_TYPE
            installation.saveInBackground()
        }
    }

    /**
     * A Parse push carries its payload as a JSON string under "data" (and its channel under "channel"); it is
     * broadcast as com.parse.push.intent.RECEIVE to this app's receivers. Other messages are left to subclasses.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val data = remoteMessage.data["data"] ?: return
        val intent = Intent(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE)
            .putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, data)
            .setPackage(packageName)
        remoteMessage.data["channel"]?.let { intent.putExtra(ParsePushBroadcastReceiver.KEY_PUSH_CHANNEL, it) }
        sendBroadcast(intent)
    }

    private companion object {
        const val PUSH_TYPE = "gcm"
    }
}
