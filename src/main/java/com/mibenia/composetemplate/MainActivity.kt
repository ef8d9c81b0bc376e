package com.mibenia.composetemplate

import android.Manifest
import android.app.NotificationManager
import android.content.ContentValues
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.PushPermissionResponseListener
import com.clevertap.android.sdk.pushnotification.CTPushNotificationListener
import com.mibenia.composetemplate.AppConfig.UserCredentialsProvider
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.initializeApis
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.Services.Analytics.setAttributesToAnalytics
import com.mibenia.composetemplate.model.Provider.ProviderAdapter
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.view.ui.ParseUtil
import com.mibenia.composetemplate.viewmodel.AppViewModel
import dagger.hilt.android.AndroidEntryPoint
import io.intercom.android.sdk.Intercom
import java.util.HashMap
import me.leolin.shortcutbadger.ShortcutBadger

@AndroidEntryPoint
class MainActivity : ComponentActivity(), CTPushNotificationListener, PushPermissionResponseListener {

    var onPushGrantedAction: ((Boolean) -> Unit)? = null // Callback for handling push permission result

    var providerAdapter: ProviderAdapter? = null // Shared ProviderAdapter instance, set in onCreate

    var showPermissionMessage = false // Whether a denied permission shows a toast

    // Permission request launcher
    var requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission() // Use ActivityResultContracts for permissions
    ) { isGranted: Boolean ->
        // Fetch CleverTap instance
        val notificationPermissionCheck = SidekickAnalytics.shared.cleverTapDefaultInstance
        onPushGrantedAction?.invoke(isGranted) // Invoke the callback with the permission status
        onPushGrantedAction = null // Reset the callback
        User.current()?.pushGranted = isGranted // Update the current user's push permission status
        User.current()?.saveEventually() // Save the user data (possibly offline)
        if (!isGranted && showPermissionMessage) {
            // Show a toast if permission is not granted
            Toast.makeText(this, "Please grant Notification permission from App Settings", Toast.LENGTH_LONG).show()
        }

        if (isGranted) {
            // Log successful push notification permission
            SidekickAnalytics.shared.logEvent("Granted_Push_Notifications")
            val isGranted = notificationPermissionCheck?.isPushPermissionGranted
            SafePrint("android notification status $notificationPermissionCheck , $isGranted")
        } else {
            // Log denied push notification permission
            SidekickAnalytics.shared.logEvent("Denied_Push_Notifications")
        }
    }

    // Function to request notification permissions if necessary
     fun requestNotificationsIfNecessary(showMessage: Boolean) {
        val notificationPermissionCheck = SidekickAnalytics.shared.cleverTapDefaultInstance
        println("RUNNING REQUEST NOTIFICATIONS")
        if (User.current() == null) {
            return // Exit if no user is logged in

        } else {

            println("RUNNING REQUEST NOTIFICATIONS -- CONTINUED ${User.current()?.username}")
        }
        // The launcher registered above handles the result and shows the toast when asked to.
        showPermissionMessage = showMessage
        val latestInstance = SidekickAnalytics.shared.cleverTapDefaultInstance
        val isGranted = notificationPermissionCheck?.isPushPermissionGranted
        SafePrint("android notification status $latestInstance , $isGranted")
        if (notificationPermissionCheck != null && !notificationPermissionCheck.isPushPermissionGranted ) {
            // Launch the permission request if not granted
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        if (notificationPermissionCheck != null) {
            val isNotificationsAllowed = notificationPermissionCheck.isPushPermissionGranted
            SidekickAnalytics.shared.setAttributesToAnalytics("android_notifications", isNotificationsAllowed)
        }


    }

    override fun onPushPermissionResponse(accepted: Boolean) {
        // Handles the push notification permission response

        Log.i(
            ContentValues.TAG,
            "onPushPermissionResponse :  InApp---> response() called accepted=$accepted"
        )

        // Check if the permission was accepted
        if (accepted) {
            // If permission is granted, create a notification channel
            CleverTapAPI.createNotificationChannel(
                applicationContext,  // The context used to create the channel
                "sobersidekickandroid", // The ID for the channel (must be unique)
                "Sober Sidekick", // The name of the channel
                "Channel for Android Users", // A description for the channel
                NotificationManager.IMPORTANCE_MAX, // Set the importance level of the notifications in this channel
                true // Enable the channel to show badges
            )
        }
    }

    override fun onNotificationClickedPayloadReceived(payload: HashMap<String, Any>) {
       SafePrint(payload)
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen() // Install the splash screen
        super.onCreate(savedInstanceState) // Call to superclass for initialization

        Intercom.registerForLaterInitialisation(application) // Register for Intercom support

        ParseUtil(this)

        // Initialize the shared instance of MainActivity
        shared = this

        SafePrint("opened main activity")

        updateBadgeCount() // Update badge count for notifications
        User.current()?.let {
            it.sawFirstPostPrompt = true // Mark the first post prompt as seen
        }

        providerAdapter = ProviderAdapter.shared
        SidekickAnalytics.shared.initializeApis(application) // Initialize analytics SDKs

        val instance = CleverTapAPI.getDefaultInstance(applicationContext)
        if (instance != null) {
            instance.ctPushNotificationListener = this
        }

        // Disable CleverTap debug logging
        CleverTapAPI.setDebugLevel(CleverTapAPI.LogLevel.OFF)

        SidekickAnalytics.shared.logEvent("Android_Launch") // Log the app launch event
        requestNotificationsIfNecessary(false) // Request notification permissions

        UserCredentialsProvider.shared.getUserCredentials(this)

        setContent {
            SidekickApp() // Set the content for the activity using the SidekickApp composable
        }
    }
    override fun onResume() {
        super.onResume()
        // Only refresh authentication when a user is signed in.
        if (User.current() != null) AppViewModel.shared.onAuthentication()

    }

    override fun onDestroy() {
        if (shared === this) shared = null
        val instance = CleverTapAPI.getDefaultInstance(applicationContext)
        if (instance != null && instance.ctPushNotificationListener === this) {
            instance.ctPushNotificationListener = null
        }
        super.onDestroy()
    }


    companion object {
        var shared: MainActivity? = null // Singleton instance of MainActivity
    }
    fun updateBadgeCount() {
        val count =
            User.current()?.badge ?: 0 // Get current badge count of the user, defaulting to 0
        ShortcutBadger.applyCount(applicationContext, count) // Apply the badge count to the app icon
    }

}
