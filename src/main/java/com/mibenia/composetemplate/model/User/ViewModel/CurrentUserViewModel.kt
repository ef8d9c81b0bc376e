/*
 * Keeps a single view model for the signed-in user, built on UserViewModel. It mirrors the user's
 * stored fields into Compose state and sets up child list view models from the same user data. It
 * also exposes extension functions that edit the profile, follow, block, log out and delete the
 * account. Most of those functions change the user data first, save it in the background, and then
 * copy the saved values back into the observable state. The companion's current() must be used to
 * get an instance, because the constructor is private and current() rebuilds the instance whenever
 * the signed-in user's objectId changes.
 */
package com.mibenia.composetemplate.model.User.ViewModel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.Services.Analytics.Intercom.loginUnidentifiedUser
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.model.Butterfly.ViewModel.ButterflyViewModel
import com.mibenia.composetemplate.model.Channel.ViewModel.ChannelListViewModel
import com.mibenia.composetemplate.model.FollowObject.FollowObject
import com.mibenia.composetemplate.model.FollowObject.ViewModel.FollowListViewModel
import com.mibenia.composetemplate.model.JourneyCompletion.CompletedJourneysViewModel
import com.mibenia.composetemplate.model.JourneyCompletion.JourneyCompletion
import com.mibenia.composetemplate.model.Notion.Database.NotionDatabaseQuery
import com.mibenia.composetemplate.model.Notion.Database.ViewModel.QualifierDatabase
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.SubJourneyModel
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.postsForUser
import com.mibenia.composetemplate.model.Provider.viewModel.ProviderListViewModel
import com.mibenia.composetemplate.model.Query.FollowersQueryType
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.incrementTotals
import com.mibenia.composetemplate.model.User.setCountForKey
import com.mibenia.composetemplate.model.User.setTotals
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.view.ui.components.Feeling.ViewModel.FeelingListViewModel
import java.util.Currency
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unnamed.CurrencyPickerViewModel
import android.content.Context
import android.net.Uri
import androidx.navigation.NavController
import com.mibenia.composetemplate.Services.Analytics.Intercom.safeIntercomClient
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.model.ParseObjectUtils
import com.mibenia.composetemplate.model.User.addCompletedSuperJourney
import com.mibenia.composetemplate.model.User.blockUser as userBlockUser
import com.mibenia.composetemplate.model.User.unBlockUser as userUnBlockUser
import com.mibenia.composetemplate.model.User.flagUser as userFlagUser
import com.mibenia.composetemplate.model.User.logOut as userLogOut
import com.mibenia.composetemplate.model.User.deleteUser
import com.mibenia.composetemplate.model.createParseFile
import com.mibenia.composetemplate.utility.yesterday
import com.mibenia.composetemplate.view.ui.addUnique
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.EditProfileFormViewModel
import com.mibenia.composetemplate.view.ui.navigation.popBackOnMainThread
import com.mibenia.composetemplate.view.ui.navigation.MenuNavigationItem
import com.mibenia.composetemplate.view.ui.navigation.NavigationViewModel
import com.mibenia.composetemplate.viewmodel.AppViewModel
import com.parse.ParseException
import com.parse.ParseUser

/**
 * Each private delegate below holds Compose state, and the public property with the same name
 * reads and writes it, so composables reading a property recompose when onObjectLoaded or a setter
 * changes it.
 */
class CurrentUserViewModel private constructor(user: User) : UserViewModel(user) {
    private var emailDelegate: MutableState<String?> = mutableStateOf(null)
    private var phoneDelegate: MutableState<String?> = mutableStateOf(null)
    private var reasonForHelpDelegate: MutableState<String?> = mutableStateOf(null)
    private var insuranceTypeDelegate: MutableState<String?> = mutableStateOf(null)
    private var firstNameDelegate: MutableState<String?> = mutableStateOf(null)
    private var lastNameDelegate: MutableState<String?> = mutableStateOf(null)
    private var insurancePlanTypeDelegate: MutableState<String?> = mutableStateOf(null)
    private var birthdayDelegate: MutableState<Date?> = mutableStateOf(null)

    // Only trust the passed user's values when it is the current user or it has already been loaded
    private var didStartJourneysDelegate: MutableState<Boolean?> =
        mutableStateOf(
            (if (user.objectId == User.current()?.objectId || !user.keySet().isEmpty()) user else null)?.didStartJourneys
        )

    /**
     * Uses the same trust check as didStartJourneys; when the user is neither current nor loaded,
     * the count starts at 0 instead of null.
     */
    private var postViewCountDelegate: MutableState<Int> =
        mutableStateOf(
            (if (user.objectId == User.current()?.objectId || !user.keySet().isEmpty()) user else null)?.postViewCount ?: 0
        )
    private var subscriptionPlanDelegate: MutableState<String?> = mutableStateOf(null)
    private var optedInForTreatmentDelegate: MutableState<Boolean?> = mutableStateOf(null)
    private var suspendedDelegate: MutableState<Boolean?> = mutableStateOf(null)
    private var whyYouStartedImageDelegate: MutableState<String?> = mutableStateOf(null)
    private var lastCheckNewFollowersDelegate: MutableState<Date?> = mutableStateOf(null)
    /**
     * Seeded from the passed user at construction; onObjectLoaded and addCompletedJourney refresh
     * it later, and it falls back to an empty list when the field is null.
     */
    private var completedSuperJourneysDelegate: MutableState<List<String>> =
        mutableStateOf(user.completedSuperJourneys ?: listOf())
    
    /**
     * Held as a StateFlow rather than Compose state, so coroutine collectors can observe it; it
     * changes only through updateCompletedJourneyTypes.
     */
    private val _completedJourneyTypes = MutableStateFlow(user.completedJourneyTypes ?: listOf())
    val completedJourneyTypes: StateFlow<List<String>>
        get() = _completedJourneyTypes
        
    fun updateCompletedJourneyTypes(newTypes: List<String>) {
        _completedJourneyTypes.value = newTypes
    }
    
    /**
     * Answers from the flow's value, not from the User object; the two log lines let the two lists
     * be compared when they disagree.
     */
    fun isAbTestIdCompleted(abTestId: String): Boolean {
        val currentUser = User.current()
        SafePrint("the completed journeys for the user object are ${currentUser?.completedJourneyTypes}")
        SafePrint("checking if ab test id $abTestId is completed, the list for the user is ${_completedJourneyTypes.value}")
        synchronized(this) {
            return _completedJourneyTypes.value.contains(abTestId)
        }
    }
    
    /**
     * Starts with the picker's default currency, and onObjectLoaded replaces it only when the
     * stored user has a non-null currency.
     */
    private var currencyDelegate: MutableState<String> =
        mutableStateOf(CurrencyPickerViewModel.shared.getDefaultCurrency())
    private var testPostDelegate: MutableState<Post?> = mutableStateOf(null)

    val butterflyViewModel: ButterflyViewModel

    val qualifierList: QualifierDatabase

    val completedJourneysList: CompletedJourneysViewModel

    val channelListViewModel: ChannelListViewModel

    val feelingListViewModel: FeelingListViewModel

    val providerListViewModel: ProviderListViewModel
    /**
     * The trailing lambda receives a count from the list view model and writes it to the user's
     * following count on viewModelScope; these initializers run before the init blocks because
     * Kotlin initializes in declaration order.
     */
    override val followingListViewModel = FollowListViewModel(
        queryType = FollowersQueryType.Following(data)
    ) {
        viewModelScope.launch {
            data.setCountForKey(User.CountableKey.following, it)
        }
    }
    override val followerListViewModel = FollowListViewModel(
        queryType = FollowersQueryType.Followers(data)
    ) {
        viewModelScope.launch {
            data.setCountForKey(User.CountableKey.follower, it)
        }
    }

    /**
     * Builds every child list view model from the same data object, so edits made through any of
     * them affect this user; the sober timer also gets the stored sobriety date here.
     */
    init {

        butterflyViewModel = ButterflyViewModel(user)
        qualifierList = QualifierDatabase(NotionDatabaseQuery.All(), data)
        completedJourneysList = CompletedJourneysViewModel(data)

        channelListViewModel = ChannelListViewModel(data)
        feelingListViewModel = FeelingListViewModel(data)
        providerListViewModel = ProviderListViewModel(data)
        soberTimeViewModel.updateDate(data.sobrietyDate)
    }

    /**
     * Serializes lookups in checkIfJourneyStoredLocally; it is declared before the second init
     * block, so it already exists when that block launches work.
     */
    private var mutex = Mutex()

    init {
        // fetchData runs asynchronously on Dispatchers.Default, while setKeys and setTotals below
        // run synchronously during construction, before the fetch can finish.
        viewModelScope.launch {
            // move the fetch from the current thread to a background thread: Dispatchers.Default
            withContext(Dispatchers.Default) {
                fetchData()
            }
        }
        setKeys()
        setTotals()
    }

    var email: String?
        get() = emailDelegate.value
        set(value) {
            emailDelegate.value = value
        }
    var phone: String?
        get() = phoneDelegate.value
        set(value) {
            phoneDelegate.value = value
        }
    var reasonForHelp: String?
        get() = reasonForHelpDelegate.value
        set(value) {
            reasonForHelpDelegate.value = value
        }
    var insuranceType: String?
        get() = insuranceTypeDelegate.value
        set(value) {
            insuranceTypeDelegate.value = value
        }
    var firstName: String?
        get() = firstNameDelegate.value
        set(value) {
            firstNameDelegate.value = value
        }
    var lastName: String?
        get() = lastNameDelegate.value
        set(value) {
            lastNameDelegate.value = value
        }
    var insurancePlanType: String?
        get() = insurancePlanTypeDelegate.value
        set(value) {
            insurancePlanTypeDelegate.value = value
        }
    var birthday: Date?
        get() = birthdayDelegate.value
        set(value) {
            birthdayDelegate.value = value
        }
    var didStartJourneys: Boolean?
        get() = didStartJourneysDelegate.value
        set(value) {
            didStartJourneysDelegate.value = value
        }
    var postViewCount: Int
        get() = postViewCountDelegate.value
        set(value) {
            postViewCountDelegate.value = value
        }
    var subscriptionPlan: String?
        get() = subscriptionPlanDelegate.value
        set(value) {
            subscriptionPlanDelegate.value = value
        }
    var optedInForTreatment: Boolean?
        get() = optedInForTreatmentDelegate.value
        set(value) {
            optedInForTreatmentDelegate.value = value
        }
    var suspended: Boolean?
        get() = suspendedDelegate.value
        set(value) {
            suspendedDelegate.value = value
        }
    var whyYouStartedImage: String?
        get() = whyYouStartedImageDelegate.value
        set(value) {
            whyYouStartedImageDelegate.value = value
        }
    var lastCheckNewFollowers: Date?
        get() = lastCheckNewFollowersDelegate.value
        set(value) {
            lastCheckNewFollowersDelegate.value = value
        }
    var completedSuperJourneys: List<String>
        get() = completedSuperJourneysDelegate.value
        set(value) {
            completedSuperJourneysDelegate.value = value
        }
    var currency: String
        get() = currencyDelegate.value
        set(value) {
            currencyDelegate.value = value
        }
    var testPost: Post?
        get() = testPostDelegate.value
        set(value) {
            testPostDelegate.value = value
        }

    companion object {
        var instance: CurrentUserViewModel? = null

        /**
         * Returns null and clears the cached instance when nobody is signed in, and also reports
         * an unidentified user to analytics; otherwise it builds a new instance whenever the
         * cached id differs from the signed-in objectId and registers it in User.viewModels under
         * that id.
         */
        fun current(): CurrentUserViewModel? {
            val user = User.current()
            if (user != null) {
                // Example: after user A signs out and user B signs in, instance.id is A and the
                // current id is B, so a fresh view model is built for B.
                if (instance?.id != User.current()?.objectId) {
                    instance = CurrentUserViewModel(user)
                    User.viewModels[user.objectId] = instance as UserViewModel
                } else if (instance != null) return instance
                else {
                    instance = CurrentUserViewModel(user)
                    User.viewModels[user.objectId] = instance as UserViewModel
                }
                return instance
            }
            instance = null
            SidekickAnalytics.loginUnidentifiedUser()
            return null
        }
    }

    fun getCurrencySymbolFromCurrencyString(): String {
        // Takes the text before the first space as the ISO code, so a value such as "EUR Euro"
        // gives the symbol for EUR; Currency.getInstance throws IllegalArgumentException when that
        // token is not a valid code.
        return Currency.getInstance(currency.split(" ").first()).symbol
    }

    /**
     * Returns the followers themselves, not a number: it keeps those created after the last check.
     * When no check date is stored, the current time is the cutoff, so every follower created
     * earlier is left out.
     */
    fun countOfNewFollowers(): List<FollowObject> {
        return followerListViewModel.list.filter {
            val lastCheckDate = lastCheckNewFollowers ?: Date()
            it.createdAt.time > lastCheckDate.time
        }
    }

    /**
     * Stamps the check time both locally and on the user object before a background save, so
     * countOfNewFollowers drops these followers immediately.
     */
    fun setLastFollowerCheckDate() {
        this.lastCheckNewFollowers = Date()
        this.data.lastCheckNewFollowers = this.lastCheckNewFollowers
        (this.data as User).saveInBackground()
    }

    /**
     * Runs on the IO dispatcher and holds the mutex while scanning, so concurrent callers scan one
     * at a time; it returns the first completion whose abTestID matches, or null.
     */
    suspend fun checkIfJourneyStoredLocally(subJourneyModel: SubJourneyModel): JourneyCompletion? {
        return withContext(Dispatchers.IO) {
            mutex.withLock {
                completedJourneysList.list.find { it.abTestID == subJourneyModel.abTestID }
            }
        }
    }

    /*
     * get the amount saved
     * take the sobriety date subtracted by the current date
     * the amount spent a day multiplied by the amount of days spent sober
    * */
    fun getAmountSaved(): Float {
        // The divisions run on Long until the final division by 1000f, so partial values are
        // truncated. Example: 2 days gives 172,800,000 ms, then 7,200,000, then 120,000, then
        // 2000, which yields 2.0 days.
        val daysSober: Float = ((Date().time - sobrietyDate.time)/24)/60/60/1000f
        return (dailySpend * daysSober)
    }
    
    override fun setKeys() {
        super.setKeys()
    }

    /**
     * Copies every stored field into the observable state after the base class finishes loading;
     * callers such as onCommentSent and updateKey rely on this to refresh the UI after a server
     * change.
     */
    override fun onObjectLoaded() {
        super.onObjectLoaded()
        email = data.email
        phone = data.phone
        reasonForHelp = data.reasonForHelp
        insuranceType = data.insuranceType
        firstName = data.firstName
        lastName = data.lastName
        insurancePlanType = data.insurancePlanType
        birthday = data.birthday
        postViewCount = data.postViewCount
        subscriptionPlan = data.subscriptionPlan
        optedInForTreatment = data.optedInForTreatment
        suspended = data.suspended
        // Only the file's URL is kept, so the state holds a string instead of the file object.
        whyYouStartedImage = data.whyYouStartedImage?.url
        lastCheckNewFollowers = data.lastCheckNewFollowers
        soberTimeViewModel.updateDate(data.sobrietyDate)
        completedSuperJourneys = (data as User).completedSuperJourneys ?: listOf()
        didStartJourneys = data.didStartJourneys
        data.currency?.let {
            currency = it
        }
    }

    /**
     * The callback ignores both totals it receives and reloads all state from the user object
     * instead.
     */
    fun onCommentSent() {
        data.incrementTotals { _, _ ->
            onObjectLoaded()
        }
    }

    /**
     * Only acts for the account named "sample-tester"; if the query returns no post or fails, the
     * callback is never invoked.
     */
    fun postForTesting(callback: (Post) -> Unit) {
        if (data.username == "sample-tester") {
            val query = Post.postsForUser(data)
            query.getFirstInBackground { obj, e ->
                obj?.let { post ->
                    User.current()?.postForTesting = post
                    testPost = post
                    callback(post)
                }
            }
        }
    }

    /**
     * Fills todaysComments and totalComments from two separate callbacks, which may arrive at
     * different times.
     */
    private fun setTotals() {
        data.setTotals({
            todaysComments = it
            println("TODAYS COMMENTS SET IN CURRENT USER VIEWMODEL TO $it")
        }, {
            totalComments = it
            println("TOTAL COMMENTS SET IN CURRENT USER VIEWMODEL TO $it")
        })
    }

    /**
     * The local state flips to true before the save, so the UI updates even if the background save
     * later fails.
     */
    fun setDidStartJourneys() {
        data.didStartJourneys = true
        didStartJourneys = true
        viewModelScope.launch (Dispatchers.IO) {
            (data as User).saveInBackground()
        }
    }
}

/**
 * Lets UserViewModel.current() return the signed-in user's view model through the same caching
 * logic.
 */
fun UserViewModel.Companion.current(): CurrentUserViewModel? = CurrentUserViewModel.current()

fun CurrentUserViewModel.addCompletedJourney(journey: JourneyModel, callback: () -> Unit) {
    // After the user object records the journey id, the observable list is replaced with the
    // stored list before the caller is notified.
    this.data.addCompletedSuperJourney(journey.id) {
        this.completedSuperJourneys = this.data.completedSuperJourneys ?: emptyList()
        callback()
    }
}

fun CurrentUserViewModel.updateProfile(
    context: Context,
    viewModel: EditProfileFormViewModel,
    navController: NavController,
    onError: (ParseException) -> Unit
) {
    // saving stays true until the background save's callback runs, on success or on error.
    viewModel.saving = true

    updateUserDataField(viewModel)

    // Uploads a new file only when the form's image differs from the current user's image URL; the
    // file is assigned to proPic from the upload callback.
    if (viewModel.profileImage.value != UserViewModel.current()?.imageUrl) {
        ParseObjectUtils.createParseFile(Uri.parse(viewModel.profileImage.value), context) {
            this.data.proPic = it
        }
    }

    // On success the view model fields are updated from the form and the screen pops; on failure
    // the error goes to onError and is logged to analytics, and the screen stays open.
    this.data.saveInBackground { e ->
        viewModel.saving = false
        if (e == null) {
            updateUserVMField(viewModel)
            navController.popBackOnMainThread()
        }
        e?.let { onError(it) }
        e?.let { SidekickAnalytics.shared.logEvent("Profile_Update_Error", mapOf("error" to it.localizedMessage)) }
    }
}

/**
 * Writes one raw key on the user object and saves it. The callback receives the save error or
 * null, and onObjectLoaded then refreshes state either way.
 */
fun CurrentUserViewModel.updateKey(key: String, value: Any, callback: (Exception?) -> Unit) {
    this.data.put(key, value)
    this.data.saveInBackground { e ->
        println("UPDATED KEY: $key with value: $value, success status is: ${e == null}, error: ${e?.localizedMessage}")
        callback(e)
        onObjectLoaded()
    }
}

/**
 * Updates the observable currency and the stored value together; the background save reports
 * nothing back.
 */
fun CurrentUserViewModel.setCurrency(currency: String) {
    this.currency = currency
    this.data.currency = currency
    this.data.saveInBackground()
}

// Keeps only the whole-number part of the amount.
fun String.cleanCurrency(): Int? {
    // Every character except digits and dots is dropped first, so "$1,234.56" becomes "1234.56"
    // and then 1234. An empty or all-symbol string gives null, and so does a value too large for
    // Int, because toIntOrNull returns null.
    return this
        .replace("[^\\d.]".toRegex(), "")
        .let { if (it.contains(".")) it.replace(",", "").substringBefore(".").toIntOrNull() else it.replace(",", "").toIntOrNull()   }
}

/**
 * Copies form text into the user object only; the observable fields change later, in
 * updateUserVMField, after a successful save.
 */
fun CurrentUserViewModel.updateUserDataField(viewModel: EditProfileFormViewModel) {
    this.data.username = viewModel.usernameKeyboardVM.text.value
    this.data.bio = viewModel.bioKeyboardVM.text.value
    this.data.sobrietyDate = viewModel.soberDate.value
    this.data.currencyType = viewModel.currencyType.value

    // An empty spending field is written back to the form as "0", so the form state itself
    // changes, not only the saved value.
    if (viewModel.dailySpendingVM.text.value == "") viewModel.dailySpendingVM.text.value = "0"

    try {
        // When cleanCurrency returns null, dailySpend keeps its previous stored value.
        viewModel.dailySpendingVM.text.value.cleanCurrency()?.let {this.data.dailySpend = it }
    } catch (e: NumberFormatException) {
        this.data.dailySpend = 0
    }
}

/**
 * Uses fallbacks the data copy does not: yesterday for a missing sober date, "USD" for a missing
 * currency type, and 0 when the spending text cannot be read.
 */
fun CurrentUserViewModel.updateUserVMField(viewModel: EditProfileFormViewModel) {
    this.username = viewModel.username.value
    this.bio = viewModel.bio.value
    this.sobrietyDate = viewModel.soberDate.value ?: Date().yesterday()
    this.imageUrl = viewModel.profileImage.value
    // Both image URLs get the same form value, so the small image shows the full image URL until
    // the next load.
    this.smallImageUrl = viewModel.profileImage.value
    this.currencyType = viewModel.currencyType.value ?: "USD"
    if (viewModel.dailySpendingVM.text.value == "") viewModel.dailySpendingVM.text.value = "0"
    try {
        val dailySpend = viewModel.dailySpendingVM.text.value.cleanCurrency()

       this.dailySpend = dailySpend ?: 0
    } catch (e: NumberFormatException) {
       this.dailySpend = 0
        SidekickAnalytics.shared.logEvent("Daily_Spend_Formatting_Error")
    }
}

/**
 * Acts as a toggle for the follow button. A blocked user is unblocked instead, with the result
 * ignored and no follow made; otherwise an existing follow object means unfollow, and none means
 * follow.
 */
fun CurrentUserViewModel.followAction(userViewModel: UserViewModel?) {
    userViewModel?.let {
        if (this.blockedIds.contains(it.data.objectId)) {
            unBlockUser(it) { e -> }
            return
        }
        val follower = followingListViewModel.list.filter { fob -> fob.following?.objectId == userViewModel.data.objectId }.firstOrNull()
        follower?.let { follow -> unFollow(follow, userViewModel) } ?: run { follow(userViewModel) }
    }
}

/**
 * On success the follow is added to this user's following list without duplicates and to the
 * target's follower list. tempFollowingList is extended only when it is already non-null.
 */
fun CurrentUserViewModel.follow(userVM: UserViewModel) {
    FollowObject.follow(data, userVM.data) { success, follow ->
        if (success && follow != null) {
            followingListViewModel.list.addUnique(listOf(follow), viewModel = followingListViewModel)
            userVM.followerListViewModel.list.add(follow)
            tempFollowingList = tempFollowingList?.plus(follow)
        }
    }
}

/**
 * Removes the follow from this user's list and triggers the count callback explicitly; on the
 * target it removes only the first follower entry that points back to this user.
 */
fun CurrentUserViewModel.unFollow(followObject: FollowObject, userVM: UserViewModel) {
    FollowObject.unfollow(followObject) { success ->
        if (success) {
            followingListViewModel.list.remove(followObject)
            followingListViewModel.onChangeOfCount()
            userVM.followerListViewModel.list.filter { fob -> fob.follower?.objectId == data.objectId }.firstOrNull()?.let {
                userVM.followerListViewModel.list.remove(it)
            }
        }
    }
}

/**
 * Toggles the block state based on blockedIds and passes the caller's callback through.
 */
fun CurrentUserViewModel.blockAction(userVM: UserViewModel?, callback: (Exception?) -> Unit) {
    userVM?.let {
        if (blockedIds.contains(it.data.objectId)) unBlockUser(it, callback) else blockUser(it, callback) } 
}

/**
 * Any existing follow is removed first, but the block request does not wait for that unfollow to
 * finish.
 */
fun CurrentUserViewModel.blockUser(userVM: UserViewModel, callback: (Exception?) -> Unit) {
    followingListViewModel.list.filter { f -> f.following?.objectId == userVM.data.objectId }.firstOrNull()?.let {unFollow(it, userVM)}
    data.userBlockUser(userVM.data) { e ->
        if (e == null) {
            // blockedIds changes only on success; otherwise the callback receives the error.
            blockedIds += userVM.data.objectId
            callback(null)
        } else {
            SidekickAnalytics.shared.logEvent("Block_Error", mapOf("error" to e.localizedMessage))
            callback(e)
        }
    }
}

fun CurrentUserViewModel.unBlockUser(userVM: UserViewModel, callback: (Exception?) -> Unit) {
    data.userUnBlockUser(userVM.data) { e ->
        if (e == null) {
            blockedIds -= userVM.data.objectId
            callback(null)
        } else {
            SidekickAnalytics.shared.logEvent("Unblock_Error", mapOf("error" to e.localizedMessage))
            callback(e)
        }
    }
}

/**
 * Passes straight through to the user-level call; the callback receives that call's result
 * unchanged.
 */
fun CurrentUserViewModel.flagUser(userVM: UserViewModel, reason: String, callback: (Exception?) -> Unit) {
    data.userFlagUser(userVM.data, reason, callback)
}

fun CurrentUserViewModel.preLoadData() {
    println("USERVIEWMODEL: preLoadData")
    // Starts the post list load and the following query on a background dispatcher, so neither
    // blocks the caller.
    viewModelScope.launch(Dispatchers.Default) {
        withContext(Dispatchers.Default) {
            postListViewModel.loadListIfNecessary(30)
            followingListViewModel.safeInitializeQuery()
        }
    }
}

/**
 * Ends the Intercom session before the user logs out. On completion the route is reset to Home and
 * the back stack pops to the start destination, keeping the start destination itself.
 */
fun CurrentUserViewModel.logOut(navController: NavController) {
    SidekickAnalytics.shared.safeIntercomClient()?.logout()
    User.userLogOut {
        NavigationViewModel.shared.currentRoute = MenuNavigationItem.Home.name
        navController.popBackStack(navController.graph.startDestinationId, false)
    }
}

fun CurrentUserViewModel.deleteAccount(
    reason: String?,
    navController: NavController,
    callback: (Exception?) -> Unit
) {
    // A null reason returns at once, and the callback is never invoked.
    val unwrappedReason = reason ?: return
    // On failure the callback receives the error; logout and navigation run only on success,
    // when the callback receives null.
    data.deleteUser(unwrappedReason) { e ->
            if (e != null) {
                callback(e)
                return@deleteUser
            }
            SidekickAnalytics.shared.safeIntercomClient()?.logout()
            ParseUser.logOut()
            // This runs after ParseUser.logOut, so the authentication refresh sees no signed-in
            // user.
            AppViewModel.shared.onAuthentication()

            NavigationViewModel.shared.currentRoute = MenuNavigationItem.Home.name

            // Return to the start destination.
            navController.popBackStack(navController.graph.startDestinationId, false)

            // Notify the caller.
            callback(null)
    }
}
