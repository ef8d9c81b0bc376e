package com.mibenia.composetemplate.Services.PushNotifications

import android.app.Activity
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat

import com.mibenia.composetemplate.model.Post.DeepLinkable
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.incrementBadgeCount
import com.parse.ManifestInfo
import com.parse.ParseAnalytics

import java.util.Random

import org.json.JSONException
import org.json.JSONObject

/**
 * Copies the push payload's post, message and image into the intent's extras. A missing intent,
 * missing extras or missing payload leaves the intent unchanged. Malformed JSON throws
 * JSONException here.
 */
fun CustomParsePushReceiver.setupPushAction(intent: Intent?, shouldShowAlert: Boolean = false){
    if (intent !== null) {
        val extras = intent.extras
        if (extras !== null) {
            val data = extras.get(CustomParsePushReceiver.PUSH_DATA)
            if (data !== null){
                val string = data.toString()
                if (string !== null){
                    val json = JSONObject(string)
                    val content = CustomParsePushReceiver.PushContent(json)
                    // The image value is stored under the "url" key.
                    intent.putExtra("post",content.getPost())
                    intent.putExtra("message",content.getMessage())
                    intent.putExtra("url",content.getImage())
                    System.out.println("this is the push content");System.out.println(content)
                }
            }
        }
    }
}
@Throws(JSONException::class)
fun CustomParsePushReceiver.retrievePushData(intent: Intent?): CustomParsePushReceiver.PushContent? {
    if (intent !== null) {
        val extras = intent.extras
        if (extras !== null) {
            val data = extras.get(CustomParsePushReceiver.PUSH_DATA)
            if (data !== null){
                val string = data.toString()
                if (string !== null){
                    val json = JSONObject(string)
                    return CustomParsePushReceiver.PushContent(json)
                }
            }
        }
    }
    return null;
}

/**
 * Resolves this package's launcher activity class by name. Returns null if there is no launch
 * intent or the class cannot be loaded.
 */
fun CustomParsePushReceiver.newGetActivity(context: Context, intent: Intent?): Class<out Activity?>? {
    val defaultIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: return null
    // The !! throws if the launch intent carries no component.
    val className = defaultIntent.component!!.className
    var resultClass: Class<out Activity?>? = null
    resultClass = try {
        Class.forName(className) as Class<out Activity?>
    } catch (e: ClassNotFoundException) {
        null
    }
    System.out.println("this is the current class for new activity");System.out.println(resultClass)
    return resultClass
}

/**
 * Records a push-opened event, then targets the payload's "uri" if it has one and otherwise the
 * launcher activity. All incoming extras are carried over, with post and message added.
 */
fun CustomParsePushReceiver.generateActivityIntent(context: Context, intent: Intent): Intent? {
    // Send a Parse Analytics "push opened" event.
    ParseAnalytics.trackAppOpenedInBackground(intent)
    var uriString: String? = null
    try {
        val pushData = JSONObject(intent.getStringExtra("com.parse.Data"))
        // The null fallback makes an absent "uri" select the launcher-activity branch below.
        uriString = pushData.optString("uri", null)
    } catch (e: JSONException) {
        println("Unexpected JSONException when receiving push data: $e")
    }

    val nonParseActivityClass: Class<out Activity?>? = newGetActivity(context, intent)

    var activityIntent: Intent? = null
    activityIntent = if (uriString != null) {
        Intent(Intent.ACTION_VIEW, Uri.parse(uriString))

    } else {
        // No URI stored on the push itself; fall back to the launch activity of this package.
        Intent(context, nonParseActivityClass)
    }
    // Throws if the incoming intent has no extras.
    activityIntent!!.putExtras(intent.extras!!)
    val extras = intent.extras
    if (extras !== null) {
        val data = extras.get(CustomParsePushReceiver.PUSH_DATA)
        if (data !== null){
            val string = data.toString()
            if (string !== null){
                val json = JSONObject(string)
                val content = CustomParsePushReceiver.PushContent(json)
                activityIntent!!.putExtra("post",content.getPost())
                activityIntent!!.putExtra("message",content.getMessage())
                System.out.println("activity intent should have extras");
            }
        }
    }

    return activityIntent
}
/**
 * Returns null, rather than throwing, when the payload is not valid JSON.
 */
fun CustomParsePushReceiver.getPushData(intent: Intent): JSONObject? {
    return try {
        JSONObject(intent.getStringExtra("com.parse.Data"))
    } catch (e: JSONException) {
        println("Unexpected JSONException when receiving push data: $e")
        null
    }
}

/**
 * @param extras  The extras associated with an intent.
 * @param packageName The package the intent is sent to.
 * @return An intent that can be broadcast for analytics.
 */
fun CustomParsePushReceiver.getDeleteIntent(extras: Bundle?, packageName: String?): Intent {
    // The !! throws on a null bundle. setPackage keeps this broadcast inside the given package.
    val deleteIntent = Intent("com.parse.push.intent.DELETE")
    deleteIntent.putExtras(extras!!)
    deleteIntent.setPackage(packageName)
    return deleteIntent
}

fun CustomParsePushReceiver.newGetNotification(
        context: Context,
        intent: Intent,
        deepLinkable: DeepLinkable?
): NotificationCompat.Builder? {
    val pushData = getPushData(intent)
    // && binds tighter than ||, so this returns null when there is no payload, or when it has
    // neither "alert" nor "title".
    if (pushData == null || !pushData.has("alert") && !pushData.has("title")) {
        return null
    }
    val title = pushData.optString("title", ManifestInfo.getDisplayName(context))
    val message = pushData.optString("alert", "Notification received.")
    // For example, title "App" and message "Hi" give "App: Hi".
    val tickerText = String.format(
        "%s: %s",
        title,
        message
    )
    val extras = intent.extras
    val random = Random()
    // Random request codes stop FLAG_UPDATE_CURRENT from merging these pending intents with those
    // of earlier notifications.
    val contentIntentRequestCode = random.nextInt()
    val deleteIntentRequestCode = random.nextInt()
    val packageName = context.packageName
    getContentIntent(extras, packageName)
    val deleteIntent: Intent = getDeleteIntent(extras, packageName)
    val flags: Int

    // FLAG_IMMUTABLE is only added from API 30 (R) up.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

    }else{
        flags = PendingIntent.FLAG_UPDATE_CURRENT
    }

    // Generate an Intent for the activity that will be started when the user clicks the
    // notification.
    val activityPendingIntent = PendingIntent.getActivity(
            context, contentIntentRequestCode, generateActivityIntent(context, intent), flags
    )

    var pendingIntent: PendingIntent? = activityPendingIntent
    // A deep-linkable overrides the activity intent. If createPendingIntent returns null, the
    // notification gets no content intent.
    if (deepLinkable != null){
        val pushNotificationHandler = PushNotificationHandler(context)
        pendingIntent =  pushNotificationHandler.createPendingIntent(deepLinkable)
        println("set pending intent for deep linkable " + deepLinkable);println("#debuggingMessage - set pending intent for deep linkable " + deepLinkable)
    }else{
        println("no deep linkable");println("#debuggingMessage - no deep linkable")

    }
    val deletePendingIntent: PendingIntent = PendingIntent.getBroadcast(
            context, deleteIntentRequestCode, deleteIntent, flags
    )

    // Build the notification object with the constructed PendingIntents and data from the push.
    val channel: NotificationChannel = getNotificationChannel(context, intent)
    // On API 26+ the channel must exist before a notification is posted to it.
    createNotificationChannel(context, channel)

    // Fall back to a default channel id.
    val channelId = channel.id ?: "parse_push"
    var notification = NotificationCompat.Builder(context, channelId)
    val user = User.current()
    var badgeCount = 0
    if (user !== null )  {
        // Each built notification increments the stored badge count. With no current user the
        // count stays 0.
        badgeCount = user.incrementBadgeCount(null)
    }
    println("the badge count is $badgeCount")

    notification.setContentTitle(title)
            .setContentText(message)
            .setTicker(tickerText)
            .setSmallIcon(getSmallIconId(context, intent))
            .setLargeIcon(getLargeIcon(context, intent))
            .setContentIntent(pendingIntent )
            .setDeleteIntent(deletePendingIntent)
            .setNumber(badgeCount)
            .setAutoCancel(true)
            .setDefaults(-1)
    // Messages longer than 38 characters use BigTextStyle so the full text shows when expanded.
    if (message != null && message.length > 38) {
        val bigStyle = NotificationCompat.BigTextStyle().bigText(message)
        notification.setStyle(bigStyle)
    }
    return notification
}
