/*
 * Turns Parse pushes into notifications, loading the post or message the payload names before the
 * notification is shown. onPushReceive reads the JSON in the "com.parse.Data" extra and sorts it
 * as post, message or other. For a post or message it fetches the object, initializes its view
 * model and may preload an image with Picasso. It then stores a deep-link target and a bitmap in
 * instance fields and only after that calls the base onPushReceive, whose getNotification and
 * getLargeIcon overrides each use a stored value once and clear it. The notification uses a
 * high-importance "parse_push" channel and the current user's incremented badge count, and opening
 * it adds the post, message and url extras to the intent.
 */
package com.mibenia.composetemplate.Services.PushNotifications

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.app.PendingIntent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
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
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.generateProfilePictureForUser
import com.mibenia.composetemplate.model.User.incrementBadgeCount
import com.parse.ManifestInfo
import com.parse.ParseAnalytics
import com.parse.ParsePushBroadcastReceiver
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.util.Random

import org.json.JSONException
import org.json.JSONObject

class CustomParsePushReceiver: ParsePushBroadcastReceiver() {

    /**
     * Set by the image callback just before the base onPushReceive runs, and read once and cleared
     * by getLargeIcon while the notification is built.
     */
    var tempBitmap: Bitmap? = null
    /**
     * Set by onReceivePost or onReceiveMessage before the base onPushReceive, and read once by
     * getNotification; when it is non-null, newGetNotification uses a PushNotificationHandler
     * pending intent instead of the broadcast content intent.
     */
    var deepLinkable: DeepLinkable? = null

    override fun onPushOpen(context: Context?, intent: Intent?) {
        // Runs before the base handling so the post, message and url extras are already on the
        // intent when the base class processes the open.
        setupPushAction(intent)

        super.onPushOpen(context, intent)

        println("opened push from custom receiver")
        println(intent?.extras)
    }

    /**
     * Checks "post" first, so a payload with both "post" and "message" keys counts as a post; a
     * missing data extra, or JSON with neither key, gives other. Malformed JSON throws
     * JSONException, which onPushReceive catches.
     */
    fun getPayloadTypeForIntent(intent: Intent): PayloadType {
        val data = intent.extras?.get(PUSH_DATA)?.toString()
        if (data != null) {
            val json = JSONObject(data)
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

    /**
     * The callback always gets exactly one result, a bitmap on success or null on failure, and
     * each path first drops the target from pendingTargets.
     */
    fun loadImage(context: Context?, url: String, callback: (bitmap: Bitmap?) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val target = object: Target {
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    pendingTargets.remove(this)
                    println("// loaded bitmap is here (bitmap)")
                    // The callback runs in a new main-dispatcher coroutine rather than directly
                    // inside the Picasso callback.
                    CoroutineScope(Dispatchers.Main).launch {
                        callback(bitmap)
                    }
                }

                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                    pendingTargets.remove(this)
                    CoroutineScope(Dispatchers.Main).launch {
                        callback(null)
                    }
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                }

            }
            // Picasso keeps only a weak reference to the target, so hold it until a callback runs.
            pendingTargets.add(target)
            // Loads in the background and later calls onBitmapLoaded or onBitmapFailed on the
            // target above.
            Picasso.get().load(url).into(target)
        }
    }

    override fun onPushReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }

        // Any exception thrown here, including a JSONException from malformed push data, is
        // printed and logged as the analytics event "error_opening_push" instead of crashing the
        // receiver.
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
                    // No object is fetched, so the base class builds the notification straight
                    // away. setupPushAction runs after it, so the extras it adds are not in the
                    // extras bundle already read while building that notification.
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
        // PushContent uses optString, so post is an empty string rather than null when the key is
        // absent; the let block runs whenever push data could be parsed.
        val pushData = retrievePushData(intent)
        pushData?.post?.let { postId ->
            println("has post")
            // Asynchronous fetch; the callback may deliver a null post, and onReceivePost then
            // shows nothing.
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
            // The fetch error is ignored here; a null message reaches onReceiveMessage, which then
            // shows no notification.
            Message.getMessageForId(messageId) { message, error ->
                println("#debuggingMessage - onReceive $message")
                onReceiveMessage(message, context, intent)
            }
        }
    }

    private fun onReceiveMessage(message: Message?, context: Context?, intent: Intent) {
        println("onReceiveMessage called with message: $message, context: $context, intent: $intent")
        // The message's channelObject serves as the deep-link target until the channel fetch below
        // replaces it.
        deepLinkable = message?.channelObject as DeepLinkable?
        println("deepLinkable set to: $deepLinkable")
        if (message != null) {
            // Each of the three outcomes below ends with the base onPushReceive followed by
            // setupPushAction, so a notification is shown whether or not the channel or profile
            // image is found.
            message.getChannelForMessage(message) { channel, error ->
                if (channel != null) {
                    println("Channel found: $channel")
                    this.deepLinkable = channel as DeepLinkable

                    // The channel's view model is initialized before the notification is built,
                    // and the notification work continues inside this callback.
                    channel.initializeVM {
                        println("Channel ViewModel initialized")

                        val user = message.creator
                        val generatedString = user?.generateProfilePictureForUser()

                        // Both a creator and a generated picture URL are needed to preload a large
                        // icon; otherwise the notification falls back to the default large icon.
                        if (user != null && generatedString != null) {
                            println("Profile picture URL generated: $generatedString")
                            // A failed load passes null here, so tempBitmap stays null and
                            // getLargeIcon falls back to the base icon.
                            loadImage(context, generatedString) { tempBitmap ->
                                println("Image loaded: $tempBitmap")
                                this.tempBitmap = tempBitmap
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
        // With a null post nothing below runs, so no notification is shown for that push.
        this.deepLinkable = post as DeepLinkable?
        post?.let {
            it.initializeVM {
                // The let block returns Unit, which is non-null, so the run branch executes only
                // when the medium image or its URL is null.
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
        // Copied into a local and cleared first, so a later notification with no fresh target uses
        // the default content intent.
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
        if (tempBitmap != null) {
            val theEvent = tempBitmap
            tempBitmap = null

            return theEvent
        }

        // A null intent gives no large icon; otherwise the base receiver decides the icon.
        val returnVal = if (intent == null) {
            null
        } else {
            super.getLargeIcon(context, intent)
        }
        return returnVal
    }

    override fun createNotificationChannel(context: Context?, notificationChannel: NotificationChannel?) {
        // The passed channel is ignored; a "parse_push" channel with high importance is always
        // registered instead.
        val channel = NotificationChannel("parse_push", "Push notifications", NotificationManager.IMPORTANCE_HIGH)
        channel.importance = NotificationManager.IMPORTANCE_HIGH
        super.createNotificationChannel(context, channel)
    }

    override fun getNotificationChannel(context: Context?, intent: Intent?): NotificationChannel {
        // Returns a new channel object on each call, always with the same id, name and importance.
        return NotificationChannel("parse_push", "Push notifications", NotificationManager.IMPORTANCE_HIGH)
    }

    /**
     * Parses the push data into PushContent and copies its post, message and image values into the
     * "post", "message" and "url" extras. Absent keys become empty strings, and malformed JSON
     * throws JSONException to the caller.
     */
    fun setupPushAction(intent: Intent?, shouldShowAlert: Boolean = false){
        if (intent !== null) {
            val extras = intent.extras
            if (extras !== null) {
                val data = extras.get(CustomParsePushReceiver.PUSH_DATA)
                if (data !== null){
                    val string = data.toString()
                    if (string !== null){
                        val json = JSONObject(string)
                        val content = CustomParsePushReceiver.PushContent(json)
                        intent.putExtra("post",content.post)
                        intent.putExtra("message",content.message)
                        intent.putExtra("url",content.image)
                        System.out.println("this is the push content");System.out.println(content)
                    }
                }
            }
        }
    }
    @Throws(JSONException::class)
    fun retrievePushData(intent: Intent?): CustomParsePushReceiver.PushContent? {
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
     * Finds the class of this package's launcher activity through its launch intent. It returns
     * null when the package has no launch intent or the class cannot be loaded.
     */
    fun newGetActivity(context: Context, intent: Intent?): Class<out Activity?>? {
        val defaultIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?: return null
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

    fun generateActivityIntent(context: Context, intent: Intent): Intent? {
        // Send a Parse Analytics "push opened" event.
        ParseAnalytics.trackAppOpenedInBackground(intent)
        var uriString: String? = null
        try {
            val pushData = JSONObject(intent.getStringExtra("com.parse.Data"))
            // With a null default, optString returns null when the payload has no "uri" key, which
            // selects the launch-activity branch below.
            uriString = pushData.optString("uri", null)
        } catch (e: JSONException) {
            println("Unexpected JSONException when receiving push data: $e")
        }

        val nonParseActivityClass: Class<out Activity?>? = newGetActivity(context, intent)

        var activityIntent: Intent? = null
        // A URI in the payload opens through ACTION_VIEW; otherwise the intent targets the
        // launcher activity found by newGetActivity.
        activityIntent = if (uriString != null) {
            Intent(Intent.ACTION_VIEW, Uri.parse(uriString))

        } else {
            // No URI stored on the push itself; fall back to the launch activity of this package.
            Intent(context, nonParseActivityClass)
        }
        // The incoming intent must carry extras, since the !! throws otherwise. All extras are
        // copied, and then post and message are added as separate extras.
        activityIntent!!.putExtras(intent.extras!!)
        val extras = intent.extras
        if (extras !== null) {
            val data = extras.get(CustomParsePushReceiver.PUSH_DATA)
            if (data !== null){
                val string = data.toString()
                if (string !== null){
                    val json = JSONObject(string)
                    val content = CustomParsePushReceiver.PushContent(json)
                    activityIntent!!.putExtra("post",content.post)
                    activityIntent!!.putExtra("message",content.message)
                    System.out.println("activity intent should have extras");
                }
            }
        }

        return activityIntent
    }
    override fun getPushData(intent: Intent): JSONObject? {
        return try {
            // Malformed push JSON returns null, and newGetNotification then shows nothing.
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
    override fun getDeleteIntent(extras: Bundle?, packageName: String?): Intent {
        // A broadcast limited to this package, sent when the notification is dismissed. The extras
        // must be non-null because of the !!.
        val deleteIntent = Intent("com.parse.push.intent.DELETE")
        deleteIntent.putExtras(extras!!)
        deleteIntent.setPackage(packageName)
        return deleteIntent
    }

    fun newGetNotification(
            context: Context,
            intent: Intent,
            deepLinkable: DeepLinkable?
    ): NotificationCompat.Builder? {
        val pushData = getPushData(intent)
        // Parsed as null-or-(no alert and no title): a payload such as {"post":"abc"} with neither
        // key produces no notification.
        if (pushData == null || !pushData.has("alert") && !pushData.has("title")) {
            return null
        }
        // The title defaults to the app's display name from the manifest, and the text defaults to
        // "Notification received."
        val title = pushData.optString("title", ManifestInfo.getDisplayName(context))
        val message = pushData.optString("alert", "Notification received.")
        // For example, the title "News" and the alert "Hi" give the ticker "News: Hi".
        val tickerText = String.format(
            "%s: %s",
            title,
            message
        )
        val extras = intent.extras
        val random = Random()
        // Random request codes keep the pending intents of separate pushes distinct, so
        // FLAG_UPDATE_CURRENT does not overwrite an earlier notification's extras.
        val contentIntentRequestCode = random.nextInt()
        val deleteIntentRequestCode = random.nextInt()
        val packageName = context.packageName
        val contentIntent: Intent = getContentIntent(extras, packageName)
        val deleteIntent: Intent = getDeleteIntent(extras, packageName)
        val flags: Int

        // From Android R onward the pending intents are also created immutable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        }else{
            flags = PendingIntent.FLAG_UPDATE_CURRENT
        }

        // Opening the notification broadcasts the content intent, so onPushOpen runs (and records the
        // push as opened).
        val activityPendingIntent = PendingIntent.getBroadcast(
                context, contentIntentRequestCode, contentIntent, flags
        )

        var pendingIntent: PendingIntent? = activityPendingIntent
        // With a deep-link target, tapping uses the pending intent from PushNotificationHandler,
        // and the broadcast content intent built above goes unused; the delete intent is still a
        // broadcast.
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
        // The channel is registered before the builder uses its id; createNotificationChannel
        // rebuilds the same "parse_push" channel regardless of the argument.
        createNotificationChannel(context, channel)

        // Fall back to a default channel id.
        val channelId = channel.id ?: "parse_push"
        var notification = NotificationCompat.Builder(context, channelId)
        val user = User.current()
        var badgeCount = 0
        if (user !== null )  {
            // Each shown notification increments the current user's badge count and uses the
            // result as the notification number; with no current user the number is 0.
            badgeCount = user.incrementBadgeCount(null)
        }
        println("the badge count is $badgeCount")

        // getLargeIcon is called here, which uses up any preloaded bitmap for this notification.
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
        // The message is never null because optString has a non-null default; a 50-character alert
        // exceeds 38 and gets the expandable big-text style.
        if (message != null && message.length > 38) {
            val bigStyle = NotificationCompat.BigTextStyle().bigText(message)
            notification.setStyle(bigStyle)
        }
        return notification
    }

    /**
     * Set by getPayloadTypeForIntent from the keys present in the push data.
     */
    enum class PayloadType {
        post,
        message,
        other
    }

    /**
     * The opt getters never throw: a missing badge gives 0 and a missing string gives "", so no
     * field is ever null even though badge is declared nullable.
     */
    class PushContent(json: JSONObject) {
        val badge: Int? = json.optInt("badge")
        val alert: String = json.optString("alert")
        val post: String = json.optString("post")
        val message: String = json.optString("message")
        val image: String = json.optString("image")
    }

    companion object {
        /**
         * Key of the push JSON string in the intent extras, the same value written as a literal in
         * getPushData and generateActivityIntent.
         */
        val PUSH_DATA: String = "com.parse.Data"
        /**
         * A single companion-held instance; its tempBitmap and deepLinkable fields are separate
         * from those of any other instance of this receiver.
         */
        val shared = CustomParsePushReceiver()
        /**
         * Holds strong references to pending Picasso targets across all instances until their load
         * finishes or fails; it is only touched from main-dispatcher code and Picasso target
         * callbacks.
         */
        private val pendingTargets = mutableSetOf<Target>()

        enum class type {
            post,
            message
        }
    }

}
