/*
 * Extends User with account and profile helpers built on the Parse SDK: email login, sign-up with
 * one automatic retry, Google ID token exchange through a cloud function, password reset, logout,
 * comment totals, location, push installation setup, and saving profile dates and qualifiers.
 * Parse calls run in the background and report through callbacks, so results arrive after the
 * function returns. Successful logins and sign-ups call AppViewModel.shared.onAuthentication and
 * log an analytics event through SidekickAnalytics.shared. Username and email are mirrored into
 * SharedPreferences through MainActivity.shared, and nothing is read or written locally while that
 * reference is null.
 */
package com.mibenia.composetemplate.model.User

import android.content.Context
import android.telephony.TelephonyManager
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.mibenia.composetemplate.MainActivity
import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.Services.Analytics.Clevertap.pushMapToClevertapProfile
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.Services.Analytics.setAttributesToAnalytics
import com.mibenia.composetemplate.Services.GoogleAuth.GoogleAuth
import com.mibenia.composetemplate.Services.GoogleAuth.generateRequest
import com.mibenia.composetemplate.model.Notion.Page.Qualifier.QualifierModel
import com.mibenia.composetemplate.utility.Location
import com.mibenia.composetemplate.utility.LocationObject
import com.mibenia.composetemplate.utility.Print
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.utility.generateLocationForAnalytics
import com.mibenia.composetemplate.utility.getLocation
import com.mibenia.composetemplate.utility.yesterday
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.AuthFormViewModel
import com.mibenia.composetemplate.viewmodel.AppViewModel
import com.parse.GetCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseGeoPoint
import com.parse.ParseInstallation
import com.parse.ParsePush
import com.parse.ParseQuery
import com.parse.ParseUser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The small variant prefers small_image, then proPic, then an initials avatar; the full variant
 * skips small_image entirely.
 */
fun User.generateProfilePictureForUser(small: Boolean = false): String {
    return if (small) {
        this.small_image?.url ?: this.proPic?.url ?: nullProPic()
    } else {
        this.proPic?.url ?: nullProPic()
    }
}

/**
 * Builds an initials avatar URL from the first two letters of the username, using "XX" when the
 * username is null or shorter than two characters.
 */
fun User.nullProPic(): String = "https://ui-avatars.com/api/?size=500&background=ADD8E6&color=202E54&name=${returnTwoLettersOfUsername() ?: "XX"}"

/**
 * Pads with trailing spaces so later take(1) or take(3) calls never come up short; a null or empty
 * input becomes one random lowercase letter plus spaces.
 */
fun String?.orRandomLetter(): String =
    if (this.isNullOrEmpty())
        ('a'..'z').random() + "   "
    else this + "     "

/**
 * Prefers the SIM's country ISO code and falls back to the default locale's country; returns null
 * only when MainActivity.shared is not set.
 */
fun getCountryCode(): String? {
    val activity = MainActivity.shared ?: return null
    val telephonyManager = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    val simCountryIso = telephonyManager.simCountryIso
    return if (simCountryIso.isNullOrEmpty()) Locale.getDefault().country else simCountryIso
}

/**
 * Example: "us" is uppercased to "US"; 'U' (85) maps to 0x1F1E6 - 65 + 85 = 0x1F1FA, giving a
 * two-symbol flag. If the locale fallback yields an empty country, the result is an empty string
 * rather than the globe.
 */
fun User.Companion.countryCodeToFlagEmoji(): String {
    val countryCode = getCountryCode() ?: return "🌎"
    // Shift each letter into the regional indicator symbol range
    return countryCode.uppercase()
        .map { 0x1F1E6 - 'A'.code + it.code }
        .map { Character.toChars(it) }
        .joinToString(separator = "") { it.concatToString() }
}

/**
 * Example: given name "Ana", family name "Li" gives "a" + "li" (the padding is trimmed) + a number
 * from 1000 to 9998 + the flag, such as "ali4821" followed by the flag. A missing family name
 * contributes one random letter.
 */
private fun User.Companion.generateAnonomizedUsername(credential: GoogleIdTokenCredential): String {
    val firstName = credential.givenName.orRandomLetter().lowercase()
    val firstLetter = firstName.take(1)
    val lastName = credential.familyName.orRandomLetter().lowercase()
    val threeLettersOfLastName = lastName.take(3).trim()

    return firstLetter + threeLettersOfLastName + Random.nextInt(1000, 9999)
        .toString() + countryCodeToFlagEmoji()
}

/**
 * Sends the ID token, a generated fallback username and the account email from the credential's
 * id; the optional Google profile fields are added only when present, so the map never carries
 * null values.
 */
private fun generateUserDetails(credential: GoogleIdTokenCredential): Map<String, Any> {
    return buildMap {
        put("id_token", credential.idToken)
        put("fallbackUsername", User.generateAnonomizedUsername(credential))
        put("email", credential.id)

        if (credential.phoneNumber != null) {
            put("phone", credential.phoneNumber!!)
        }

        if (credential.givenName != null) {
            put("googleFirstName", credential.givenName!!)
        }

        if (credential.familyName != null) {
            put("googleLastName", credential.familyName!!)
        }

        if (credential.profilePictureUri != null) {
            put("googleProfilePic", credential.profilePictureUri.toString())
        }

        if (credential.displayName != null) {
            put("googleDisplayName", credential.displayName!!)
        }
    }
}

/**
 * Exchanges the Google credential for a session token through the "loginWithGoogleCredentials"
 * cloud function, becomes that user, fetches the full User, then reuses handleSignUp with no auth
 * fields, so no retry happens and nothing is stored locally.
 */
fun User.Companion.loginWithGoogle(
    credential: GoogleIdTokenCredential,
    callback: (result: User.AuthResult) -> Unit
) {

    SafePrint("Logging in with google", listOf(Print.DebugTags.GOOGLE_AUTH) )

    ParseCloud.callFunctionInBackground<String?>(
        "loginWithGoogleCredentials",
        generateUserDetails(credential)
    ) { stringResult, e ->
        if (e == null) {
            SafePrint("Google Auth with cloud code success", listOf(Print.DebugTags.GOOGLE_AUTH) )
            SafePrint( stringResult,  listOf(Print.DebugTags.GOOGLE_AUTH))
            // The cloud function's string result is treated as a session token and passed to
            // becomeInBackground.
            stringResult?.run {
                ParseUser.becomeInBackground(this) { user: ParseUser?, error: ParseException? ->
                    if (user != null) {
                        (user as User).fetchInBackground(GetCallback<User> { user: User, e: ParseException? ->
                            SafePrint("Logged in with google", listOf(Print.DebugTags.GOOGLE_AUTH) )
                            SafePrint(user, listOf(Print.DebugTags.GOOGLE_AUTH) )

                            SidekickAnalytics.shared.logEvent("Login_With_Google")

                            user.handleSignUp(null, e, callback = callback)
                        })

                    } else {
                        // Reached when becomeInBackground returns no user; the Parse error is
                        // forwarded as User.Error.
                        callback.invoke(User.Error(error = error!!))
                    }
                }
            }

        } else {
            SafePrint("Google Auth with cloud code error", listOf(Print.DebugTags.GOOGLE_AUTH) )
            SafePrint(e.localizedMessage, listOf(Print.DebugTags.GOOGLE_AUTH))

            // A cloud function failure is forwarded directly, before any session change.
            callback.invoke(User.Error(error = e))
        }
    }


}

/**
 * Same avatar URL as nullProPic but from any string; "ab" becomes "AB" and a single character
 * becomes "XX".
 */
fun String.proPic(): String {
    // Get the first two letters of the String, default to "XX" if it's less than 2 characters
    val initials = if (this.length >= 2) this.substring(0, 2).uppercase() else "XX"

    // Construct the URL
    return "https://ui-avatars.com/api/?size=500&background=ADD8E6&color=202E54&name=$initials"
}


/**
 * Returns null instead of "XX" so callers such as nullProPic choose their own fallback.
 */
fun User.returnTwoLettersOfUsername(): String? {
    // Get the first two letters of the username, or null if it's null or less than 2 characters
    return if (this.username != null && this.username!!.length >= 2) {
        this.username!!.substring(0, 2).uppercase()
    } else {
        null
    }
}


/**
 * Dispatches on the concrete AuthFields subtype; any subtype not listed does nothing and never
 * invokes the callback. Google sign-in goes through GoogleAuth.generateRequest with the given
 * context and scope.
 */
fun User.Companion.authenticate(
    fields: User.AuthFields,
    context: Context,
    scope: CoroutineScope,
    callback: (result: User.AuthResult) -> Unit
) {

    if (fields is User.Login) {
        login(fields.email, fields.password, callback)
    } else if (fields is User.SignUp) {
        signUp(fields.username, fields.email, fields.phone, fields.password, false, callback)
    } else if (fields is User.ForgotPassword) {
        forgotPassword(fields.email, callback)
    } else if (fields is User.LogOut) {
        logOut(callback)
    } else if (fields is User.GoogleSignIn) {
        GoogleAuth.generateRequest(context, scope, true, callback)
    }

}

/**
 * Queries users with at least one comment today whose record was updated after Date().yesterday(),
 * highest TodaysComments first.
 */
fun User.Companion.getTopUsers(callback: (result: ArrayList<User>) -> Unit) {
    val query = ParseQuery.getQuery(User::class.java)
    query.addDescendingOrder("TodaysComments")
    query.whereGreaterThan("TodaysComments", 0)
    query.whereGreaterThan("updatedAt", Date().yesterday())

    // Errors and null results both collapse to an empty list, so callers cannot tell a failure
    // from an empty leaderboard.
    query.findInBackground { users, e ->
        if (e != null || users == null) {
            callback.invoke(ArrayList())
        } else {
            callback.invoke(users as ArrayList<User>)
        }
    }


}

/**
 * Clears the shared auth form's user and notifies AppViewModel whether or not logout failed;
 * success is true only when no exception came back.
 */
fun User.Companion.logOut( callback: (result: User.AuthResult) -> Unit) {
    ParseUser.logOutInBackground { e ->
        AppViewModel.shared.onAuthentication()
        AuthFormViewModel.shared.authenticatedUser.value = null
        callback.invoke(User.LogOutSuccess(success = !(e !== null)))
        SidekickAnalytics.shared.logEvent("LogOut")
    }
}

/**
 * On success it marks the app authenticated and stores the email locally (username null leaves any
 * stored username untouched) before reporting the user.
 */
private fun User.Companion.login(
    email: String,
    password: String,
    callback: (result: User.AuthResult) -> Unit
) {
    ParseUser.logInInBackground(email, password) { user, e ->
        if (user != null) {
            AppViewModel.shared.onAuthentication()

            SidekickAnalytics.shared.logEvent("Login")
            (user as User).setLocalAuth(null, email, password)

            callback.invoke(
                User.Success(user = user as User)
            )
        } else {
            // Logs in failure have no user, so the Parse exception is forwarded; analytics is
            // logged after the callback.
            callback.invoke(User.Error(error = e!!))
            SidekickAnalytics.shared.logEvent("Error_Login")
        }
    }
}


/**
 * Builds a new User that allows messages from everyone and from followers, and keeps a copy of the
 * inputs in AuthDataFields so a failed attempt can be retried. Passing !isRetry means the first
 * attempt may retry once and the retry may not.
 */
private fun User.Companion.signUp(
    username: String,
    email: String,
    phone: String,
    password: String,
    isRetry: Boolean = false,
    callback: (result: User.AuthResult) -> Unit,
) {
    val user = User()
    user.username = username
    user.email = email
    user.phone = phone
    user.allowMessagesFromEveryone = true
    user.allowMessagesFromFollowers = true
    user.setPassword(password)

    val fields =
        AuthDataFields()
    fields.email = email
    fields.password = password
    fields.username = username
    fields.phone = phone


    user.signUpInBackground { e ->
        user.handleSignUp(fields, e, !isRetry, callback)

    }
}

/**
 * On success the callback fires first and local auth is saved afterwards, only when auth fields
 * were supplied. On failure every attempt logs "Error_Sign_Up" with the message, then either
 * retries or reports the error.
 */
private fun User.handleSignUp(
    authDataFields: AuthDataFields?,
    e: Exception?,
    shouldRetry: Boolean = false,
    callback: (result: User.AuthResult) -> Unit
) {


    SafePrint("Handling sign up", listOf(Print.DebugTags.Auth))
    if (e == null) {
        AppViewModel.shared.onAuthentication()
        SidekickAnalytics.shared.logEvent("Onboarding_Sign_Up")
        callback.invoke(
            User.Success(user = this)
        )

        authDataFields?.run {
            setLocalAuth(username, email, password)
        }

    } else {

        SidekickAnalytics.shared.logEvent(
            "Error_Sign_Up", mutableMapOf(
                "error" to e.localizedMessage
            )
        )

        if (shouldRetry) {
            authDataFields?.let {
                // Any sign-up error leads to a retry with a numeric suffix from 1 to 100, such as
                // "sam" becoming "sam-37"; email, phone and password are reused unchanged.
                val username = "${it.username}-${Random.nextInt(1, 101)}"

                // The retry runs only when email, phone and password are all non-null in the
                // stored fields.
                it.email?.let { email ->
                    it.phone?.let { phone ->
                        it.password?.let { password ->
                            User.signUp(
                                username,
                                email,
                                phone,
                                password,
                                isRetry = true,
                                callback
                            )
                        }
                    }
                }
            }
        } else {
            SafePrint("Should return callback - Error signing up: ${e.localizedMessage}", listOf(Print.DebugTags.Auth))
            callback.invoke(User.Error(error = e))
        }
    }
}

/**
 * Success reports PasswordSent with the same email; analytics is logged after the callback on
 * success and before it on failure.
 */
private fun forgotPassword(
    email: String,
    callback: (result: User.AuthResult) -> Unit
) {
    ParseUser.requestPasswordResetInBackground(email) { e ->
        if (e == null) {
            callback.invoke(User.PasswordSent(email))
            SidekickAnalytics.shared.logEvent("Requested_Password_Reset")
        } else {
            SidekickAnalytics.shared.logEvent("Error_Requesting_Password_Reset")
            callback.invoke(User.Error(error = e))
        }
    }
}


/**
 * Formats epoch milliseconds in UTC so the day shown does not shift with the device time zone; 0
 * gives "Jan 1, 1970" in an English locale.
 */
fun formatDateOnly(date: Long): String {
    val sdf = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
    sdf.timeZone = TimeZone.getTimeZone("UTC")
    return sdf.format(date)
}

/**
 * Today's count is always recounted from the server, while the total is counted only when it is
 * null or zero, so an existing total is kept as is.
 */
fun User.setTotals(
    onTodaysCommentsSet: (result: Int) -> Unit,
    onTotalCommentsSet: (result: Int) -> Unit
) {

    countTodaysComments(onTodaysCommentsSet)

    if ((totalComments ?: 0) == 0) {
        countTotalComments(onTotalCommentsSet)
    }
}

/**
 * A failed count is dropped silently: the field keeps its old value and the callback is not
 * invoked. On success the count is stored and queued with saveEventually.
 */
private fun User.countTodaysComments(onTodaysCommentsSet: (result: Int) -> Unit) {
    val query = todaysCommentsQuery()

    query.countInBackground { i, e ->
        if (e != null) return@countInBackground
        todaysComments = i

        onTodaysCommentsSet.invoke(i)

        saveEventually()
    }
}

/**
 * Same pattern as countTodaysComments, using totalCommentQuery and the totalComments field.
 */
private fun User.countTotalComments(onTotalCommentsSet: (result: Int) -> Unit) {

    val query = totalCommentQuery()
    query.countInBackground { i: Int, e: ParseException? ->
        if (e != null) return@countInBackground
        totalComments = i

        onTotalCommentsSet.invoke(i)

        saveEventually()

    }
}

/**
 * Increments both counters locally, starts a recount of today's comments that updates the view
 * model on Main, publishes this user to the view model on Main, then saves and reports the save
 * result on Main.
 */
fun User.incrementTotals(callback: (result: User, e: Exception?) -> Unit) {
    viewModelScope.launch(Dispatchers.Default) {
        increment("TodaysComments")
        increment("TotalComments")

        countTodaysComments { i: Int ->
            viewModelScope.launch(Dispatchers.Main) {
                protectedViewModel().todaysComments = i
            }
        }

        // Switches to Main because the view model's data and onObjectLoaded are updated from the
        // UI thread.
        withContext(Dispatchers.Main) {
            protectedViewModel().data = this@incrementTotals
            protectedViewModel().onObjectLoaded()
        }

        saveInBackground { e ->
            viewModelScope.launch(Dispatchers.Main) {
                callback.invoke(this@incrementTotals, e)
            }
        }
    }
}

/**
 * Builds an unsaved User filled with fixed sample values; nothing here calls save.
 */
fun User.Companion.generateTestUser(): User {
    return User().apply {
        username = "testuser"
        email = "testuser@example.com"
        phone = "123-456-7890"
        setPassword("password")
        sobrietyDate = Date().yesterday()
        todaysComments = 100
        allowMessagesFromEveryone = true
        pushGranted = true
        googlePlayReviewRequested = false
        badge = 1
        shouldSetInstallation = true
        blockedIds = mutableListOf("user1", "user2")
        flaggedIds = mutableListOf("user3", "user4")
        connectedProviders = mutableListOf("provider1", "provider2")
        loveThis_count = 10
        neverAlone_count = 5
        wiseWords_count = 7
        inspirational_count = 3
        stayStrong_count = 8
        bio = "This is a test user."
    }
}

/**
 * Stores the push token on the current installation, saves it in the background and leaves the
 * "test" channel.
 */
fun User.Companion.setToken(token: String) {
    val installation = ParseInstallation.getCurrentInstallation()
    installation?.run {
        deviceToken = token
        this.saveInBackground()

        ParsePush.unsubscribeInBackground("test")
    }
}

/**
 * Subscribes the installation to the "main" channel (addUnique keeps it from repeating) and links
 * it to the current user's id and username. The location is written now from the stored value and
 * again, with a second save, once setLocation gets a fresh fix.
 */
fun ParseInstallation.setInstallation(shouldRetry: Boolean = true) {
    SafePrint("Setting installation")
    addUnique("channels", "main")

    User.current()?.objectId?.let { put("user", it) }
    User.current()?.username?.let { put("username", it) }

    User.current()?.setLocation {
        User.current()?.location?.let { put("location", it) }
        saveInBackground()
    }

    put("GCMSenderId", "YOUR_GCM_SENDER_ID")
    put("platform", "Android")
    User.current()?.location?.let { put("location", it) }

    // Clears the flag on the local user object only; it is not saved here.
    User.current()?.shouldSetInstallation = false

    saveInBackground { e ->
        if (e != null) {
            println("Invalid Session token, message: ${e.localizedMessage}")
            // An "Invalid session token" failure logs the user out and tries once more; the retry
            // passes shouldRetry = false so it cannot loop. Other errors are only printed.
            if (e.localizedMessage == "Invalid session token") {
                ParseUser.logOut()
                if (shouldRetry) {
                    setInstallation(shouldRetry = false)
                }
            }
        } else {
            println("Installation set, the token is $deviceToken")
        }
    }
}


/**
 * Stores location fields only when both latitude and longitude are present; otherwise nothing
 * changes and the callback is not invoked. Region, country code, country and region code are each
 * set only when non-null.
 */
fun User.setLocation(callback: ((LocationObject?) -> Unit)? = null) {
    Location.getLocation { locationObject: LocationObject? ->
        val latitude = locationObject?.lat?.toDouble()
        val longitude = locationObject?.lon?.toDouble()

        if (latitude != null && longitude != null) {
            location = ParseGeoPoint(latitude, longitude)
            locationDescription =
                "${locationObject?.city}, ${locationObject?.regionName}, ${locationObject?.country}, ${locationObject?.zip}"
            println("Got member location $locationDescription")

            // Also pushes the location map to the analytics profile.
            locationObject?.let { SidekickAnalytics.shared.pushMapToClevertapProfile(it.generateLocationForAnalytics()) }

            locationObject?.regionName?.let { region = it }
            locationObject?.countryCode?.let { countryCode = it }
            locationObject?.country?.let { country = it }
            locationObject?.region?.let {
                regionCode = it
                println("LOCATION SET: region code is $it")
            }

            callback?.invoke(locationObject)
        }
    }
}

/**
 * Truncates whole days and takes the absolute value, so a future date also counts up; with no
 * sobriety date the result is 0. Example: a date 36 hours ago gives 129,600,000 / 86,400,000 = 1.
 */
fun User.daysSober(): Int {
    val now: Date = Date()
    val soberDate: Date = sobrietyDate ?: now
    val diff: Long = now.time - soberDate.time

    // 86400 seconds in a day
    return abs((diff / (1000 * 60 * 60 * 24)).toInt())
}


/**
 * Subtracts this date from previousDate (or now), so a receiver later than the argument gives a
 * negative count; setSoberDate takes the absolute value.
 */
fun Date.getDiffDays(previousDate: Date? = null): Int {
    val diff: Long = (previousDate ?: Date()).time - time
    return (diff / (1000 * 60 * 60 * 24)).toInt()
}

fun User.incrementPostCount() {
    increment("postCount")
    saveEventually()
}


/**
 * Converts each qualifier to a mutable map and saves only when the list differs from the stored
 * qualifiers, so an unchanged list causes no network call.
 */
fun User.setQualifiersForUser(list: List<QualifierModel>) {
    val value = list.map { it.toQualifierDataObject().toMap().toMutableMap() }


    if (value == this.qualifiers) {
        return
    } else {
        this.qualifiers = value.toMutableList()
        saveInBackground { e ->
            if (e != null) {
                SafePrint("Error saving qualifiers: ${e.localizedMessage}")
            } else {
                println("QUALIFIERS SUCCESSFULLY SAVED, $qualifiers")
            }
        }
    }
}

/**
 * Reads the stored username, email and password with "" as the default for missing keys. Prints
 * every key first; if MainActivity.shared is null the callback is never invoked.
 */
fun User.Companion.getLocalAuth(callback: (username: String?, email: String?, password: String?) -> Unit) {
    println("should get local auth")
    MainActivity.shared?.run {
        val sharedPref =
            getSharedPreferences(
                getString(R.string.preference_file_key),
                Context.MODE_MULTI_PROCESS
            )

        println("Printing results of getlocalauth")
        sharedPref.all.forEach { (key, _) ->
            println("key: $key")
        }
        sharedPref.apply {
            val defaultValue = ""

            val username = getString(getString(R.string.sidekick_username), defaultValue)
            val email = getString(getString(R.string.sidekick_email), defaultValue)
            val password =
                getString(getString(R.string.sidekick_password), defaultValue)




            println("Got local auth $username")

            callback.invoke(username, email, password)
        }
    }

}

/**
 * Null arguments leave the existing stored value in place, so login (which passes a null username)
 * keeps a username saved at sign-up.
 */
fun User.setLocalAuth(username: String?, email: String?, password: String?) {
    println("should set local auth")

    MainActivity.shared?.run {
        val sharedPref =
            getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        with(sharedPref.edit()) {

            username?.let { putString(getString(R.string.sidekick_username), it) }

            email?.let { putString(getString(R.string.sidekick_email), it) }

            // The password is not kept on the device (Parse keeps the session); one stored before is removed.
            remove(getString(R.string.sidekick_password))
            // commit writes synchronously, so the read-back print below sees the new value.
            commit()
        }.also {
            println("saved username and email locally")

            println(
                "username ${
                    sharedPref.getString(
                        getString(R.string.sidekick_username),
                        ""
                    )
                }"
            )

        }

    }

}


/// Takes top level metadata from the User object, ignoring profile picture and other images, gifs and media values.
fun User.metaForUser(): Map<String, Any>? {
    // Only non-null fields are copied, and some keys are renamed, such as objectId to "id" and
    // pushGranted to "isPushGranted"; the result is null only when every field is null.
    val dictionary = mutableMapOf<String, Any>()

    username?.let { dictionary["username"] = it }
    objectId?.let { dictionary["id"] = it }
    email?.let { dictionary["email"] = it }
    phone?.let { dictionary["phone"] = it }
    sobrietyDate?.let { dictionary["sobrietyDate"] = it }
    todaysComments?.let { dictionary["TodaysComments"] = it }
    totalComments?.let { dictionary["TotalComments"] = it }
    allowMessagesFromFollowers?.let {
        dictionary["allowMessagesFromFollowers"] = it
    }
    pushGranted?.let { dictionary["isPushGranted"] = it }
    googlePlayReviewRequested?.let {
        dictionary["googlePlayReviewRequested"] = it
    }
    badge?.let { dictionary["badge"] = it }
    shouldSetInstallation?.let { dictionary["shouldSetInstallation"] = it }
    blockedIds?.let { dictionary["blockedIds"] = it }
    flaggedIds?.let { dictionary["flaggedIds"] = it }
    connectedProviders?.let { dictionary["connectedProviders"] = it }
    loveThis_count?.let { dictionary["loveThis_count"] = it }
    neverAlone_count?.let { dictionary["neverAlone_count"] = it }
    wiseWords_count?.let { dictionary["wiseWords_count"] = it }
    inspirational_count?.let { dictionary["inspirational_count"] = it }
    stayStrong_count?.let { dictionary["stayStrong_count"] = it }
    bio?.let { dictionary["bio"] = it }

    if (dictionary.isEmpty()) return null

    return dictionary
}

/**
 * The birthday is set locally before the save and stays set if the save fails. The callback gets
 * the date on success and null on failure; analytics is logged only on success.
 */
fun User.setBirthday(date: Date, callback: ((date: Date?) -> Unit)? = null) {
    birthday = date

    saveInBackground { e ->
        if (e == null) {
            println("saved birthday successfully")
            callback?.invoke(date)

            SidekickAnalytics.shared.logEvent("Set_Birthday")
            SidekickAnalytics.shared.setAttributesToAnalytics("birthday", date)
        } else {
            println("error saving birthday ${e.localizedMessage}")
            callback?.invoke(null)
        }
    }
}

fun User.setSoberDate(date: Date) {
    // Skips everything when the date is unchanged. The previous date is captured before the field
    // is overwritten so analytics can report the change.
    viewModelScope.launch(Dispatchers.IO) {
        if (date != sobrietyDate) {
            val previousDate = sobrietyDate
            sobrietyDate = date
            saveInBackground { e ->

                viewModelScope.launch(Dispatchers.Main) {
                    if (e == null) {
                        println("saved sober date successfully")

                        if (previousDate != null) {
                            val map: MutableMap<String, Any> = mutableMapOf()
                            // Example: a previous date 10 days before the new one gives
                            // getDiffDays = -10, stored as 10.
                            val daysDifference = date.getDiffDays(previousDate).absoluteValue
                            map["daysSince"] = daysDifference
                            map["previousDate"] = previousDate

                            sobrietyDate?.let { map["newSoberDate"] = it }

                            SidekickAnalytics.shared.setAttributesToAnalytics(
                                "daysSince",
                                daysDifference
                            )
                            SidekickAnalytics.shared.setAttributesToAnalytics(
                                "previousDate",
                                previousDate
                            )
                            SidekickAnalytics.shared.logEvent("Set_Sober_Date", map)
                        } else {
                            val map: MutableMap<String, Any> = mutableMapOf()

                            sobrietyDate?.let { map["newSoberDate"] = it }

                            SidekickAnalytics.shared.logEvent("Set_Sober_Date", map)
                        }

                        // "Got_sober_at" receives the day count from daysSober for the newly saved
                        // date, sent after the event in both branches.
                        SidekickAnalytics.shared.setAttributesToAnalytics(
                            "Got_sober_at",
                            daysSober()
                        )

                        sobrietyDate?.let {
                            SidekickAnalytics.shared.setAttributesToAnalytics(
                                "current_sober_date",
                                it
                            )
                        }
                    } else {
                        println("error saving sober date ${e.localizedMessage}")
                    }
                }

            }

        }
    }
}
