/*
 * Maps the Parse "_User" class to typed Kotlin properties that read fields with the Parse getters
 * and write them with put, and it also defines the request and result types used for sign-in
 * flows. Most nullable setters skip null, so assigning null leaves the stored field unchanged
 * rather than removing it. One view model per user is cached in a process-wide map keyed by
 * objectId, and it is created or returned only through protectedViewModel. getViewModel hands back
 * that cached instance. initializeVM builds it on a background coroutine or, when it already
 * exists, rebinds it to this object and notifies it on the main thread before invoking the
 * caller's callback.
 */
package com.mibenia.composetemplate.model.User

import com.mibenia.composetemplate.model.ParseObjectUtils
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Provider.deprecated.DeprecatedProviderModel
import com.mibenia.composetemplate.model.SafeFetch
import com.mibenia.composetemplate.model.SafeInitializeVM
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.safeFetchInBackground
import com.mibenia.composetemplate.viewmodel.ParseObjectViewModel
import com.parse.ParseClassName
import com.parse.ParseGeoPoint
import com.parse.ParseObject
import com.parse.ParseRelation
import com.parse.ParseUser
import java.util.Collections
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Ties this subclass to the server's built-in user class, so Parse queries and the current-user
 * lookup can produce User instances.
 */
@ParseClassName("_User")
class User : ParseUser(), SafeFetch, SafeInitializeVM {
    /**
     * AuthResult and AuthFields are empty bases: the data classes below extending AuthFields
     * describe an auth request, and those extending AuthResult describe its outcome.
     */
    abstract class AuthResult
    abstract class AuthFields
    data class GoogleSignIn(val isFirstTry : Boolean = true) : AuthFields()
    data class SignUp(val username: String, val email: String, val phone: String, val password: String) : AuthFields()
    data class Login(val email: String, val password: String) : AuthFields()
    data class ForgotPassword(val email: String) : AuthFields()
    /**
     * The default argument calls User.current() each time a LogOut is built without one, so it is
     * null when nobody is logged in.
     */
    data class LogOut(val user: User? = User.current()) : AuthFields()
    data class Success(val user: User) : AuthResult()
    data class Error(val error: java.lang.Exception) : AuthResult()
    data class PasswordSent(val email: String): AuthResult()
    data class LogOutSuccess(val success: Boolean): AuthResult()

    /**
     * Each User object owns its own scope on the Default dispatcher; the SupervisorJob keeps one
     * failed launch from cancelling the others started by initializeVM.
     */
    val viewModelScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    enum class CountableKey {
        follower,
        following
    }

    companion object {
        var testUserId = "nC9P3YiPs5"
        /**
         * The safe cast yields null both when no user is logged in and when the current user
         * object is not a User instance.
         */
        fun current() = ParseUser.getCurrentUser() as? User

        /**
         * Shared by every User object, so two User instances with the same objectId get the same
         * view model.
         */
        var viewModels: MutableMap<String, UserViewModel> = Collections.synchronizedMap(mutableMapOf<String, UserViewModel>())
    }

    /**
     * Holding the map's lock across the lookup and the insert makes create-if-absent atomic; the
     * synchronized map alone locks only single calls, so two threads missing the same id could
     * each build a view model. An unsaved user has a null objectId and is stored under the null
     * key.
     */
    fun protectedViewModel() = synchronized(viewModels) {
        viewModels[objectId] ?: UserViewModel(this).also { viewModel ->
            viewModels[objectId] = viewModel
        }
    }

    /**
     * Parse getBoolean returns false for a missing key, so this getter yields false rather than
     * null when the field was never set.
     */
    var googleSignIn: Boolean?
        get() = this.getBoolean("googleSignIn")
        set(value) {
            value?.let { put("googleSignIn", it) }
        }


    var whyYouStartedImage: com.parse.ParseFile?
        get() = this.getParseFile("whyYouStartedImage")
        set(value) {
            value?.let { put("whyYouStartedImage", it) }
        }

    /**
     * When the field is absent the getter returns getCountryCodeFromLocale() without storing it,
     * so the fallback is recomputed on each read until a value is assigned.
     */
    var countryCode: String?
        get() = this.getString("countryCode") ?: getCountryCodeFromLocale()
        set(value) {
            value?.let { put("countryCode", it) }
        }

    var didStartJourneys: Boolean?
        get() = this.getBoolean("didStartJourneys")
        set(value) {
            value?.let { put("didStartJourneys", it) }
        }

    var qualifiers: List<Map<String, String>>?
        get() = this.getList<Map<String, String>>("qualifiers")
        set(value) {
            value?.let { put("qualifiers", it) }
        }

    var location: ParseGeoPoint?
        get() = this.getParseGeoPoint("location")
        set(value) {
            value?.let { put("location", it) }
        }

    var reasonForHelp: String?
        get() = this.getString("reasonForHelp")
        set(value) {
            value?.let { put("reasonForHelp", it) }
        }

    var regionCode: String?
        get() = this.getString("regionCode")
        set(value) {
            value?.let { put("regionCode", it) }
        }

    var country: String?
        get() = this.getString("country")
        set(value) {
            value?.let { put("country", it) }
        }

    /**
     * Non-null, unlike most counters here: getInt returns 0 when the field is missing, and the
     * setter always writes.
     */
    var postCount: Int
        get() = this.getInt("postCount")
        set(value) {
            put("postCount", value)
        }

    var currency: String?
        get() = this.getString("currency")
        set(value) {
            value?.let { put("currency", it) }
        }

    var googleFirstName: String?
        get() = this.getString("googleFirstName")
        set(value) {
            value?.let { put("googleFirstName", it) }
        }

    var googleLastName: String?
        get() = this.getString("googleLastName")
        set(value) {
            value?.let { put("googleLastName", it) }
        }

    var googleProfilePic: String?
        get() = this.getString("googleProfilePic")
        set(value) {
            value?.let { put("googleProfilePic", it) }
        }

    var googleDisplayName: String?
        get() = this.getString("googleDisplayName")
        set(value) {
            value?.let { put("googleDisplayName", it) }
        }


    var deviceId: String?
        get() = this.getString("deviceId")
        set(value) {
            value?.let { put("deviceId", it) }
        }


    var region: String?
        get() = this.getString("region")
        set(value) {
            value?.let { put("region", it) }
        }

    var insuranceType: String?
        get() = this.getString("insuranceType")
        set(value) {
            value?.let { put("insuranceType", it) }
        }

    var insurancePlanType: String?
        get() = this.getString("insurancePlanType")
        set(value) {
            value?.let { put("insurancePlanType", it) }
        }

    var firstName: String?
        get() = this.getString("firstName")
        set(value) {
            value?.let { put("firstName", it) }
        }

    var lastName: String?
        get() = this.getString("lastName")
        set(value) {
            value?.let { put("lastName", it) }
        }

    var locationDescription: String?
        get() = this.getString("locationDescription")
        set(value) {
            value?.let { put("locationDescription", it) }
        }

    var phone: String?
        get() = this.getString("phone")
        set(value) {
            value?.let { put("phone", it) }
        }

    /**
     * Stored under the key "defaultProvider"; the safe cast yields null if the pointed-to object
     * is not a DeprecatedProviderModel.
     */
    var defaultDeprecatedProviderModel: DeprecatedProviderModel?
        get() = this.getParseObject("defaultProvider") as? DeprecatedProviderModel
        set(value) {
            value?.let { put("defaultProvider", it) }
        }

    var negativeFeedback: String?
        get() = this.getString("negativeFeedback")
        set(value) {
            value?.let { put("negativeFeedback", it) }
        }

    var proPic: com.parse.ParseFile?
        get() = this.getParseFile("proPic")
        set(value) {
            value?.let { put("proPic", it) }
        }

    var small_image: com.parse.ParseFile?
        get() = this.getParseFile("small_image")
        set(value) {
            value?.let { put("small_image", it) }
        }

    var sobrietyDate: Date?
        get() = this.getDate("sobrietyDate")
        set(value) {
            value?.let { put("sobrietyDate", it) }
        }

    var birthday: Date?
        get() = this.getDate("birthday")
        set(value) {
            value?.let { put("birthday", it) }
        }

    /**
     * The key is capitalised ("TotalComments") and getInt gives 0 when absent, so this getter
     * never returns null.
     */
    var totalComments: Int?
        get() = this.getInt("TotalComments")
        set(value) {
            value?.let { put("TotalComments", it) }
        }

    var postViewCount: Int
        get() = this.getInt("postViewCount")
        set(value) {
            put("postViewCount", value)
        }

    var todaysComments: Int?
        get() = this.getInt("TodaysComments")
        set(value) {
            value?.let { put("TodaysComments", it) }
        }

    var dailySpend: Int?
        get() = this.getInt("dailySpend")
        set(value) {
            value?.let { put("dailySpend", it) }
        }


    var postForTesting: Post?
        get() = this.getParseObject("postForTesting") as? Post
        set(value) {
            value?.let { put("postForTesting", it) }
        }

    var tempHidden: Boolean?
        get() = this.getBoolean("tempHidden")
        set(value) {
            value?.let { put("tempHidden", it) }
        }

    var testUser: Boolean?
        get() = this.getBoolean("testUser")
        set(value) {
            value?.let { put("testUser", it) }
        }

    var displayName: String?
        get() {
            return "@" + this.getString("username")
        }
        set(value) {
            value?.let { put("username", it.removePrefix("@")) }
        }

    var subscriptionPlan: String?
        get() = this.getString("subscriptionPlan")
        set(value) {
            value?.let { put("subscriptionPlan", it) }
        }

    /**
     * Capitalised key "PayingUser", as are "OptedInForTreatment", "TotalComments" and
     * "TodaysComments"; the key must match the server field exactly.
     */
    var payingUser: Boolean?
        get() = this.getBoolean("PayingUser")
        set(value) {
            value?.let { put("PayingUser", it) }
        }

    var optedInForTreatment: Boolean?
        get() = this.getBoolean("OptedInForTreatment")
        set(value) {
            value?.let { put("OptedInForTreatment", it) }
        }

    var suspended: Boolean?
        get() = this.getBoolean("suspended")
        set(value) {
            value?.let { put("suspended", it) }
        }

    var android: Boolean?
        get() = this.getBoolean("android")
        set(value) {
            value?.let { put("android", it) }
        }

    /**
     * Defaults to true when the key is absent, unlike the getBoolean-based flags, which default to
     * false.
     */
    var allowMessagesFromFollowers: Boolean?
        get() = if (this.containsKey("allowMessagesFromFollowers")) this.getBoolean("allowMessagesFromFollowers") else true
        set(value) {
            value?.let { put("allowMessagesFromFollowers", it) }
        }

    /**
     * getList returns null when the field is absent, so callers must handle null before iterating.
     */
    var completedJourneyTypes: List <String>?
        get() {
        return getList<String>("completedJourneyTypes")
    }
        set(value) {
            value?.let { put("completedJourneyTypes", it as List<String>) }
        }

    var completedJourneyIDs: List<String>?
        get() {
        return getList<String>("completedJourneyIDs")
    }
        set(value) {
            value?.let { put("completedJourneyIDs", it as List<String>) }
        }

    var completedSuperJourneys: List<String>?
        get() {
        return getList<String>("completedSuperJourneys")
    }
        set(value) {
            value?.let { put("completedSuperJourneys", it as List<String>) }
        }

    var lastCheckNewFollowers: Date?
        get() = this.getDate("lastCheckNewFollowers")
        set(value) {
            value?.let { put("lastCheckNewFollowers", it) }
        }

    var allowMessagesFromEveryone: Boolean?
        get() {
            return if (this.containsKey("allowMessagesFromEveryone")) this.getBoolean("allowMessagesFromEveryone") else true
        }
        set(value) {
            value?.let { put("allowMessagesFromEveryone", it) }
        }

    var pushGranted: Boolean?
        get() = this.getBoolean("isPushGranted")
        set(value) {
            value?.let { put("isPushGranted", it) }
        }

    var googlePlayReviewRequested: Boolean?
        get() = this.getBoolean("requestedGooglePlayReview")
        set(value) {
            value?.let { put("requestedGooglePlayReview", it) }
        }

    var sawFirstPostPrompt: Boolean?
        get() = this.getBoolean("sawFirstPostPrompt")
        set(value) {
            value?.let { put("sawFirstPostPrompt", it) }
        }

    /**
     * Any stored number is truncated by toInt, e.g. 2.7 reads as 2; a missing field reads as null.
     */
    var badge: Int?
        get() = this.getNumber("badge")?.toInt()
        set(value) {
            value?.let { put("badge", it) }
        }

    var shouldSetInstallation: Boolean?
        get() = this.getBoolean("shouldSetInstallation")
        set(value) {
            value?.let { put("shouldSetInstallation", it) }
        }

    var blockedIds: MutableList<String>?
        get() {
        return this.getList<String>("blockedIds")
    }
        set(value) {
            value?.let { put("blockedIds", it) }
        }

    var flaggedIds: MutableList<String>?
        get() = this.getList<String>("flaggedIds")
        set(value) {
            value?.let { put("flaggedIds", it) }
        }

    var connectedProviders: MutableList<String>?
        get() = this.getList<String>("connectedProviders")
        set(value) {
            value?.let { put("connectedProviders", it) }
        }

    /**
     * A relation handle rather than a list: members are fetched by querying it, and adds or
     * removes made through it take effect when this user is saved.
     */
    val following: ParseRelation<User>
        get() {
        return getRelation<User>("following")
    }

    val followers: ParseRelation<User>
        get() {
        return getRelation<User>("followers")
    }

    /**
     * Kept as its own field apart from the following relation, so changing the relation does not
     * update this number here.
     */
    var followingCount: Int?
        get() = this.getInt("followingCount")
        set(value) {
            value?.let { put("followingCount", it) }
        }

    var followerCount: Int?
        get() = this.getInt("followerCount")
        set(value) {
            value?.let { put("followerCount", it) }
        }

    /**
     * Read with a plain get and cast, so a missing field gives null rather than 0, and a stored
     * value that is not an Int makes the cast throw.
     */
    var loveThis_count: Int?
        get() = this.get("loveThis_count") as Int?
        set(value) {
            value?.let { put("loveThis_count", it) }
        }

    var neverAlone_count: Int?
        get() = this.get("neverAlone_count") as Int?
        set(value) {
            value?.let { put("neverAlone_count", it) }
        }

    var wiseWords_count: Int?
        get() = this.get("wiseWords_count") as Int?
        set(value) {
            value?.let { put("wiseWords_count", it) }
        }

    var inspirational_count: Int?
        get() = this.get("inspirational_count") as Int?
        set(value) {
            value?.let { put("inspirational_count", it) }
        }

    var stayStrong_count: Int?
        get() = this.get("stayStrong_count") as Int?
        set(value) {
            value?.let { put("stayStrong_count", it) }
        }

    /**
     * Same get-and-cast pattern: null when absent, and a cast exception if the stored value is not
     * a String.
     */
    var bio: String?
        get() = this.get("bio") as String?
        set(value) {
            value?.let { put("bio", it) }
        }

    var shouldDelete: Boolean?
        get() = this.getBoolean("shouldDelete")
        set(value) {
            value?.let { put("shouldDelete", it) }
        }

    var currencyType: String?
        get() = this.getString("currencyType")
        set(value) {
            value?.let { put("currencyType", it) }
        }

    var changedMessageDefaultValue: Boolean?
        get() = this.getBoolean("changedMessageDefaultValue")
        set(value) {
            value?.let { put("changedMessageDefaultValue", it) }
        }

    /**
     * Delegates to ParseObjectUtils and narrows the result with a safe cast, so a fetched object
     * that is not a User reaches the callback as null while the error is passed through unchanged.
     */
    override fun safeFetchInBackground(callback: (ParseObject?, Exception?) -> Unit) {
        ParseObjectUtils.safeFetchInBackground(this) { obj, e ->
            callback(obj as? User, e)
        }
    }
    /**
     * Unchecked cast of the cached UserViewModel to whatever VM the caller asks for; a mismatched
     * type argument fails only where the caller uses the result. The body does not suspend; it
     * creates or looks up the view model synchronously.
     */
    override suspend fun <T : ParseObject, VM : ParseObjectViewModel<T>> getViewModel(): VM {
        val viewModel = protectedViewModel()
        return viewModel as VM
    }

    override fun initializeVM(callback: () -> Unit) {
        // This check runs outside the map's lock, so concurrent calls may both take the first
        // branch; protectedViewModel still produces a single instance for the id.
        if (null == viewModels[objectId]) {
            viewModelScope.launch(Dispatchers.Default) {
                protectedViewModel()
                // The callback runs on a Default-dispatcher thread, not the main thread, so UI
                // work inside it must switch threads itself.
                callback()
            }
        } else {
            // Refresh the cached view model with this instance and notify it on the main thread
            viewModelScope.launch(Dispatchers.Default) {
                // The cached view model may hold a different User object with the same objectId,
                // for example an older copy, which is why data is reassigned to this instance.
                val viewModel = protectedViewModel()
                viewModel.data = this@User
                // onObjectLoaded is launched on Main without waiting, so the callback on the next
                // step can run before the view model has been notified.
                viewModelScope.launch(Dispatchers.Main) {
                    viewModel.onObjectLoaded()
                }
                callback()
            }
        }
    }

}
