/*
 * Fans analytics work out to CleverTap, Amplitude, Intercom, AppsFlyer and Firebase through one
 * shared SidekickAnalytics instance. initializeApis must run first, because it sets the
 * application that firebaseAnalytics, configuredKey and logEvent read. Each entry point launches
 * its own IO coroutine, so calls return at once and their effects land later, in no set order
 * between calls. logEvent sends one event to every client that is set, converts the parameters to
 * JSON for Amplitude and to a Bundle for Firebase, and counts each success in loggedEvents.
 */
package com.mibenia.composetemplate.Services.Analytics

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager

import androidx.core.os.bundleOf

import com.mibenia.composetemplate.MainActivity
import com.mibenia.composetemplate.Services.Analytics.Amplitude.addUserDetailsToAmplitude
import com.mibenia.composetemplate.Services.Analytics.Amplitude.initializeAmplitude
import com.mibenia.composetemplate.Services.Analytics.Amplitude.setAmplitudeCustomDetails
import com.mibenia.composetemplate.Services.Analytics.Appsflyer.initializeAppsFlyer
import com.mibenia.composetemplate.Services.Analytics.Clevertap.addUserDetailsToClevertap
import com.mibenia.composetemplate.Services.Analytics.Clevertap.initializeClevertap
import com.mibenia.composetemplate.Services.Analytics.Clevertap.setClevertapDetails
import com.mibenia.composetemplate.Services.Analytics.Firebase.addUserDetailsToFirebase
import com.mibenia.composetemplate.Services.Analytics.Firebase.setFirebaseProperties
import com.mibenia.composetemplate.Services.Analytics.Intercom.initializeIntercom
import com.mibenia.composetemplate.Services.Analytics.Intercom.loginIdentifiedUser
import com.mibenia.composetemplate.Services.Analytics.Intercom.safeIntercomClient
import com.mibenia.composetemplate.Services.Analytics.Intercom.setIntercomCustomDetails
import com.mibenia.composetemplate.model.User.User

import com.amplitude.api.AmplitudeClient
import com.appsflyer.AppsFlyerLib
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.analytics.FirebaseAnalytics
import com.mibenia.composetemplate.model.Notion.Page.Skeleton.SkeletonModel
import com.mibenia.composetemplate.model.Notion.Page.Skeleton.getDefault
import com.mibenia.composetemplate.model.Notion.Page.Skeleton.ViewModel.DefaultSkeletonProvider

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Holds the SDK clients that the extension functions below fill in and use; callers reach them
 * through the companion's shared instance.
 */
class SidekickAnalytics {
    /**
     * Passed to initializeIntercom to set Intercom up.
     */
    data class IntercomKeys(val apiKey: String, val appId: String)

    companion object {
        val shared = SidekickAnalytics()

        /** The default skeleton's Intercom keys; empty until it has loaded or when it has none. */
        val intercomKeys: IntercomKeys
            get() = DefaultSkeletonProvider.defaultSkeleton.let {
                // Each field falls back to an empty string on its own, so a skeleton with only one
                // key gives a pair with one empty value.
                IntercomKeys(it?.intercomApiKey ?: "", it?.intercomAppId ?: "")
            }

        /** User fields copied to Intercom as custom attributes. */
        val analyticsKeys = listOf(
            "sobrietyDate", "birthday", "region", "country", "insuranceType", "insurancePlanType",
            "reasonForHelp", "OptedInForTreatment", "PayingUser", "postCount"
        )
    }

    /** The extension helpers reach the shared instance as `shared`, as the companion's callers do. */
    val shared: SidekickAnalytics get() = Companion.shared
    /**
     * Set by initializeApis; reading it before then throws.
     */
    lateinit var application: Application
    var intercomInitialized = false
    /**
     * logEvent skips this client, and the two below, through safe calls while they are still null.
     */
    var cleverTapDefaultInstance: CleverTapAPI? = null
    var amplitudeClient: AmplitudeClient? = null
    var appsFlyer: AppsFlyerLib? = null
    /**
     * Created on first use, which must come after application has been set.
     */
    val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(application) }

    /** How many times each event went through every client that is set. */
    val loggedEvents = java.util.concurrent.ConcurrentHashMap<String, Int>()

    /** An SDK key from the app manifest's meta-data; null (the SDK stays unset) when none is configured. */
    fun configuredKey(name: String): String? = application.packageManager
        .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
        .metaData?.getString(name)?.takeIf { it.isNotBlank() }
}

/**
 * application is assigned before the coroutine starts, so code that runs right after this call can
 * use it. SDK setup finishes later, and events logged before a client is set do not reach that
 * client.
 */
fun SidekickAnalytics.initializeApis(context: Application) {
    application = context
    CoroutineScope(Dispatchers.IO).launch {
        withContext(Dispatchers.IO) {
            initializeClevertap(context = context)
            // Intercom's keys come with the default skeleton, which the provider may not have loaded yet at start.
            val skeleton = DefaultSkeletonProvider.defaultSkeleton ?: SkeletonModel.getDefault()
            // If neither the provider nor the fallback gives a skeleton, Intercom gets two empty
            // strings.
            initializeIntercom(application = context, intercomKeys = SidekickAnalytics.IntercomKeys(skeleton?.intercomApiKey ?: "", skeleton?.intercomAppId ?: ""))
            initializeAppsFlyer(context = context)
            initializeAmplitude(context = context)
            // Logged only after the four setup helpers have returned.
            SidekickAnalytics.shared.logEvent("Initialized_On_V2")
        }
    }

}

/**
 * One try wraps all four calls, so an exception in one skips the stores that come after it.
 */
fun SidekickAnalytics.setAttributesToAnalytics(key: String, value: Any) {
    CoroutineScope(Dispatchers.IO).launch {
        withContext(Dispatchers.IO) {
            try {

                println("set intercom attribute")
                setIntercomCustomDetails(key, value)
                println("set amplitude attribute $key, $value")
                setClevertapDetails(key, value)
                setFirebaseProperties(key, value)
                setAmplitudeCustomDetails(key, value)
            } catch (e: Exception) {
                println("error saving this attribute to analytics ${e.localizedMessage}")
            }

        }
    }
}

/**
 * Identifies the user in Intercom and copies the user's details to three SDKs on the IO thread,
 * then moves to the main thread for the permission request.
 */
fun SidekickAnalytics.onCurrentUserSet(user: User) {
    CoroutineScope(Dispatchers.IO).launch {
        withContext(Dispatchers.IO) {
            SidekickAnalytics.loginIdentifiedUser(user.objectId)
            SidekickAnalytics.shared.addUserDetailsToClevertap(user)
            SidekickAnalytics.shared.addUserDetailsToFirebase(user)
            SidekickAnalytics.shared.addUserDetailsToAmplitude(user)
        }

        // Ask for the notification permission once the user is known
        withContext(Dispatchers.Main) {
            SidekickAnalytics.shared.logEvent("Debugging_Typing_Crash")
            val shared = MainActivity.shared
            if (shared != null) {
                // Asks only when the permission is missing and Android says no rationale is due.
                // That is the case before the first request and after the user has chosen not to
                // be asked again.
                if (ContextCompat.checkSelfPermission(
                        shared,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(
                        shared,
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                ) {

                    try {
                        // If the launch throws, the error message is sent as an event parameter,
                        // not rethrown.
                        MainActivity.shared?.requestPermissionLauncher?.launch(Manifest.permission.POST_NOTIFICATIONS)
                    } catch (e: Exception) {
                        SidekickAnalytics.shared.logEvent(
                            "Debugging_Typing_Crash",
                            mutableMapOf("error" to e.localizedMessage)
                        )
                    }


                }
            }

        }
    }
}


/**
 * Returns at once. The clients run in the order below. An exception from any of them stops the
 * rest and skips the count. For example, two calls to logEvent("A") that both succeed leave
 * loggedEvents["A"] at 2.
 */
fun SidekickAnalytics.logEvent(name: String, content: Map<String, Any?> = mutableMapOf()) {
    CoroutineScope(Dispatchers.IO).launch {
        try {
            withContext(Dispatchers.IO) {
                cleverTapDefaultInstance?.pushEvent(name, content)
                amplitudeClient?.logEvent(name, content.toJSonObject())
                SidekickAnalytics.shared.safeIntercomClient()?.logEvent(name, content)
                appsFlyer?.logEvent(application, name, content)
                firebaseAnalytics.logEvent(name, content.toBundle())
            }

            // merge is atomic on ConcurrentHashMap, which matters because logEvent calls run at
            // the same time on IO threads.
            loggedEvents.merge(name, 1, Int::plus)
            println("LOGGED EVENT: $name \n $content")
        } catch (e: Exception) {
            println("Error logging event: ${e.localizedMessage}")
        }


    }

}

/**
 * JSONObject.put with a null value removes the key, so entries with null values are absent from
 * the result.
 */
fun Map<String, Any?>.toJSonObject(): JSONObject {
    val jsonObject = JSONObject()
    val iterator = entries.iterator()
    while (iterator.hasNext()) {
        val (key, value) = iterator.next()
        jsonObject.put(key, value)
    }
    return jsonObject
}

/**
 * bundleOf throws on value types that a Bundle cannot hold; inside logEvent, the catch there
 * handles this.
 */
fun Map<String, Any?>.toBundle() = bundleOf(*toList().toTypedArray())
