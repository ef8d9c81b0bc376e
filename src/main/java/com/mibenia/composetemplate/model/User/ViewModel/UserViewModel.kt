/*
 * Wraps a Parse User in a view model that mirrors its fields as Compose state, so screens
 * recompose when values change. Each field starts from the user only when safe() accepts it, and
 * otherwise from a default. onObjectLoaded later overwrites all of them on the main thread from
 * the loaded object. Child view models for the user's posts, following and followers are created
 * at construction, and onProfileScreenAppear starts their loads. followResult and allowMessages
 * combine this user's state with the lists held by the view model from current() to decide follow
 * and messaging status.
 */
package com.mibenia.composetemplate.model.User.ViewModel

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.model.BadgeStats.BadgeStats
import com.mibenia.composetemplate.model.FollowObject.FollowObject
import com.mibenia.composetemplate.model.FollowObject.ViewModel.FollowListViewModel
import com.mibenia.composetemplate.model.Post.ViewModel.PostListViewModel
import com.mibenia.composetemplate.model.Query.FollowersQueryType
import com.mibenia.composetemplate.model.Query.PostQueryType
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.generateProfilePictureForUser
import com.mibenia.composetemplate.model.User.nullProPic
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.utility.yesterday
import com.mibenia.composetemplate.viewmodel.ParseObjectViewModel
import com.parse.ParseGeoPoint
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Open, along with both follow list view models, so a subclass may override those list view
 * models.
 */
open class UserViewModel(data: User): ParseObjectViewModel<User>(data = data) {

    companion object {}

    // The user itself when it is the current user or has loaded keys, otherwise null
    private fun User?.safe(): User? =
        if (this?.objectId == User.current()?.objectId || (this != null && this.keySet().isNotEmpty())) this else null

    /**
     * Kotlin runs initializers and init blocks in declaration order, so this block runs before
     * every state property below exists; it only logs.
     */
    init {
        SafePrint("the safe object for user is ${data.safe()}")
    }

    /**
     * Each ...State below is a Compose snapshot state read and written through a plain property,
     * so assignments in onObjectLoaded recompose readers. Values from data.safe() are used only at
     * construction.
     */
    private val usernameState           = mutableStateOf(data.safe()?.username)
    var username: String?
        get()                   = usernameState.value
        set(value)              {
            usernameState.value = value
        }

    /**
     * Defaults to yesterday's date when safe() rejects the user or the user has no sobriety date;
     * onObjectLoaded uses the same fallback.
     */
    private val sobrietyDateState = mutableStateOf(data.safe()?.sobrietyDate ?: Date().yesterday())
    var sobrietyDate: Date
        get()                   = sobrietyDateState.value
        set(value)              {
            sobrietyDateState.value = value
        }

    private val bioState          = mutableStateOf(data.safe()?.bio)
    var bio: String?
        get()                   = bioState.value
        set(value)              {
            bioState.value = value
        }

    private val todaysCommentsState  = mutableStateOf(data.safe()?.todaysComments ?: 0)
    var todaysComments: Int
        get()                   = todaysCommentsState.value
        set(value)              {
            todaysCommentsState.value = value
        }

    private val totalCommentsState  = mutableStateOf(data.safe()?.totalComments ?: 0)
    var totalComments: Int
        get()                   = totalCommentsState.value
        set(value)              {
            totalCommentsState.value = value
        }

    /**
     * Falls back to nullProPic() when the user has no profile picture URL. If safe() rejects the
     * user, both sides are null and the URL starts as null.
     */
    private val imageUrlState       = mutableStateOf(data.safe()?.proPic?.url ?: this.data.safe()?.nullProPic())
    var imageUrl: String?
        get()                   = imageUrlState.value
        set(value)              {
            imageUrlState.value = value
        }

    private val smallImageUrlState       = mutableStateOf(data.safe()?.small_image?.url)
    var smallImageUrl: String?
        get()                   = smallImageUrlState.value
        set(value)              {
            smallImageUrlState.value = value
        }

    /**
     * Starts true even for an unloaded user, unlike allowMessagesFromEveryone below, which stays
     * null until load.
     */
    private val allowMessagesFromFollowersState           = mutableStateOf<Boolean?>(
        data.safe()?.allowMessagesFromFollowers ?: true)
    var allowMessagesFromFollowers: Boolean?
        get()                   = allowMessagesFromFollowersState.value
        set(value)              {
            allowMessagesFromFollowersState.value = value
        }
    private val allowMessagesFromEveryoneState           = mutableStateOf(data.safe()?.allowMessagesFromEveryone)
    var allowMessagesFromEveryone: Boolean?
        get()                   = allowMessagesFromEveryoneState.value
        set(value)              {
            allowMessagesFromEveryoneState.value = value
        }

    private val locationState           = mutableStateOf(data.safe()?.location)
    var location: ParseGeoPoint?
        get()                   = locationState.value
        set(value)              {
            locationState.value = value
        }

    private val regionCodeState           = mutableStateOf(data.safe()?.regionCode)
    var regionCode: String?
        get()                   = regionCodeState.value
        set(value)              {
            regionCodeState.value = value
        }

    private val deviceIdState           = mutableStateOf(data.safe()?.deviceId)
    var deviceId: String?
        get()                   = deviceIdState.value
        set(value)              {
            deviceIdState.value = value
        }

    private val regionState           = mutableStateOf(data.safe()?.region)
    var region: String?
        get()                   = regionState.value
        set(value)              {
            regionState.value = value
        }

    private val dailySpendState           = mutableStateOf(data.safe()?.dailySpend ?: 0)
    var dailySpend: Int
        get()                   = dailySpendState.value
        set(value)              {
            dailySpendState.value = value
        }

    /**
     * Built from the raw data rather than data.safe(), so the posts query exists even before the
     * user's keys are loaded; loadPosts fills it.
     */
    val postListViewModel                     : PostListViewModel = PostListViewModel(
            PostQueryType.PostsForUser(data))

    private val followingCountState           = mutableStateOf(data.safe()?.followingCount ?: 0)
    var followingCount: Int
        get()                   = followingCountState.value
        set(value)              {
            followingCountState.value = value
        }

    private val followerCountState           = mutableStateOf(data.safe()?.followerCount ?: 0)
    var followerCount: Int
        get()                   = followerCountState.value
        set(value)              {
            followerCountState.value = value
        }

    private val currencyTypeState           = mutableStateOf(data.safe()?.currencyType ?: "USD")
    var currencyType: String
        get()                   = currencyTypeState.value
        set(value)              {
            currencyTypeState.value = value
        }

    /**
     * The five reaction counts start null and are set only in onObjectLoaded, so null means either
     * not loaded yet or not stored on the user.
     */
    private val loveThisCountState           = mutableStateOf(null as Int?)
    var loveThisCount: Int?
        get()                   = loveThisCountState.value
        set(value)              {
            loveThisCountState.value = value
        }

    private val neverAloneCountState           = mutableStateOf(null as Int?)
    var neverAloneCount: Int?
        get()                   = neverAloneCountState.value
        set(value)              {
            neverAloneCountState.value = value
        }

    private val wiseWordCountState           = mutableStateOf(null as Int?)
    var wiseWordCount: Int?
        get()                   = wiseWordCountState.value
        set(value)              {
            wiseWordCountState.value = value
        }

    private val inspirationalCountState           = mutableStateOf(null as Int?)
    var inspirationalCount: Int?
        get()                   = inspirationalCountState.value
        set(value)              {
            inspirationalCountState.value = value
        }

    private val stayStrongCountState           = mutableStateOf(null as Int?)
    var stayStrongCount: Int?
        get()                   = stayStrongCountState.value
        set(value)              {
            stayStrongCountState.value = value
        }
    
    /**
     * Both follow list view models are created eagerly from the raw user and loaded by
     * loadFollObjects. Their lists are read by followingCount(), followerCount() and, through the
     * current user's view model, followResult.
     */
    open val followingListViewModel = FollowListViewModel(FollowersQueryType.Following(data))
    
    open val followerListViewModel = FollowListViewModel(FollowersQueryType.Followers(data))

    private val badgeStatsState           = mutableStateOf(null as BadgeStats?)
    var badgeStats: BadgeStats?
        get()                   = badgeStatsState.value
        set(value)              {
            badgeStatsState.value = value
        }
    
    private val changedMessageDefaultValueState                     = mutableStateOf(false)
    var changedMessageDefaultValue: Boolean
        get()                   = changedMessageDefaultValueState.value
        set(value)              {
            changedMessageDefaultValueState.value = value
        }

    /**
     * Prefers the stored count and falls back to the number of loaded follow objects only when the
     * count is zero. For example, a stored 0 with 3 loaded entries yields 3, while a stored 5
     * yields 5 whatever the list holds.
     */
    fun followingCount(): Int {
        return if (followingCount != 0) {
            followingCount
        } else {
            followingListViewModel.list.size
        }
    }

    /**
     * Same fallback as followingCount(), using the follower list instead.
     */
    fun followerCount(): Int {
        return if (followerCount != 0) {
            followerCount
        } else {
            followerListViewModel.list.size
        }
    }

    /**
     * Starts as an empty list, not null, although the type allows null.
     */
    private val displayedFollowListState           = mutableStateOf<List<User>?>(listOf())
    var displayedFollowList: List<User>?
        get()                   = displayedFollowListState.value
        set(value)              {
            displayedFollowListState.value = value
        }

    private val blockedIdsState = mutableStateOf(listOf<String>())
    var blockedIds: List<String>
        get()                   = blockedIdsState.value
        set(value)              {
            blockedIdsState.value = value
        }

    /**
     * Held with mutableIntStateOf so the Int is stored without boxing; it starts at 1.
     */
    private val showFollowingListState = mutableIntStateOf(1)
    var showFollowingList: Int
        get()                   = showFollowingListState.intValue
        set(value)              {
            showFollowingListState.intValue = value
        }

    private val tempFollowingListState = mutableStateOf(null as List<FollowObject>?)
    var tempFollowingList: List<FollowObject>?
        get()                   = tempFollowingListState.value
        set(value)              {
            tempFollowingListState.value = value
        }

    private val tempFollowerListState = mutableStateOf(null as List<FollowObject>?)
    var tempFollowerList: List<FollowObject>?
        get()                   = tempFollowerListState.value
        set(value)              {
            tempFollowerListState.value = value
        }
    
    /**
     * Created with the possibly null sobriety date of an unloaded user. onObjectLoaded keeps it in
     * step through updateDate rather than replacing the instance.
     */
    var soberTimeViewModel: SoberTimeViewModel = SoberTimeViewModel(item = data.safe()?.sobrietyDate)

    /**
     * Placed after all property declarations, so setKeys runs only once every state field above
     * has been initialized.
     */
    init {
        setKeys()
    }

    fun allowMessages(): Boolean {
        SafePrint("the username is $username and allow messages from everyone status is $allowMessagesFromEveryone, there is a follower status is ${followResult().isAFollower} and they allow messages from followers in the viewmodel is $allowMessagesFromFollowers, for the user object, the status is ${data.allowMessagesFromFollowers}")
        // Messaging is allowed when this user accepts messages from everyone, or when this user
        // follows the current user and accepts messages from followers. Before load the first flag
        // is null, so only the follower check counts.
        return allowMessagesFromEveryone == true ||
            (allowMessagesFromFollowers != false && followResult().isAFollower)
    }

    /**
     * status is true only when the current user follows this user, and text is one of Blocked,
     * Following, Follow or Loading. isAFollower is true when this user follows the current user,
     * and isLoading is true only for the Loading result.
     */
    class FollowResult(val status: Boolean, val text: String, val isAFollower: Boolean, val isLoading: Boolean)
    fun followResult(): FollowResult {
        /**
         * Blocking takes precedence: if the current user's blockedIds contains this user's id, the
         * result is Blocked with every flag false.
         */
        if (current()?.blockedIds?.contains(this.id) == true) return FollowResult(
                false, "Blocked", false, false)
        
        /**
         * Inside apply, this is the current user's following list, and the returns inside exit
         * followResult itself. If current() or its following list is null, control falls through
         * to Loading.
         */
        current()?.followingListViewModel?.list?.apply {
            // Checks whether this user's objectId appears among the follower objects in the
            // current user's follower list; a missing follower list counts as false.
            val isAFollower = current()?.followerListViewModel?.list?.mapNotNull {
                list ->
                list.follower?.objectId
            }?.contains(this@UserViewModel.data.objectId) ?: false
            
            // Following when this user's objectId is among the followed users in the current
            // user's following list. For example, following targets [A, B] with this user being B
            // gives status true and text Following.
            return if (mapNotNull { it.following?.objectId }.contains(this@UserViewModel.data.objectId)) {
                FollowResult(true, "Following", isAFollower, false)
            } else {
                FollowResult(false, "Follow", isAFollower, false)
            }
        }

        /**
         * Reached only when the current user's following list is unavailable, so no follow or
         * follower status is claimed.
         */
        return FollowResult(false, "Loading", false, isLoading = true)
    }

    override fun setKeys() {
        super.setKeys()
    }

    override fun onObjectLoaded() {
        super.onObjectLoaded()

        // Launched on Dispatchers.Main so all Compose state writes happen on the main thread.
        // Because it runs in viewModelScope, it is dropped if the view model is cleared first.
        viewModelScope.launch(Dispatchers.Main) {
            username = data.username
            sobrietyDate = data.sobrietyDate ?: Date().yesterday()
            bio = data.bio
            todaysComments = data.todaysComments ?: 0
            totalComments = data.totalComments ?: 0
            blockedIds = data.blockedIds ?: listOf()
            imageUrl = data.generateProfilePictureForUser()
            smallImageUrl = data.generateProfilePictureForUser(true)
            location = data.location
            regionCode = data.regionCode
            deviceId = data.deviceId
            region = data.region
            dailySpend = data.dailySpend ?: 0
            // Updates the existing sober time view model in place, so anything already holding it
            // sees the new date.
            soberTimeViewModel.updateDate(data.sobrietyDate)
            blockedIds = data.blockedIds ?: listOf()
            followingCount = data.followingCount ?: 0
            followerCount = data.followerCount ?: 0
            currencyType = data.currencyType ?: "USD"
            loveThisCount = data.loveThis_count
            neverAloneCount = data.neverAlone_count
            wiseWordCount = data.wiseWords_count
            inspirationalCount = data.inspirational_count
            stayStrongCount = data.stayStrong_count
            changedMessageDefaultValue = data.changedMessageDefaultValue ?: false
            // The stored messaging flags count only when changedMessageDefaultValue is true;
            // otherwise both are forced to true. For example, a stored allowMessagesFromEveryone
            // of false with changedMessageDefaultValue null still yields true, and with it true
            // yields false.
            allowMessagesFromFollowers = if (data.changedMessageDefaultValue == true) {
                data.allowMessagesFromFollowers ?: true
            } else true
            allowMessagesFromEveryone = if (data.changedMessageDefaultValue == true) {
                data.allowMessagesFromEveryone ?: true
            } else true
        }
    }
    
    fun loadPosts() {
        // The post load runs on Dispatchers.Default inside viewModelScope, so it stays off the
        // main thread and is cancelled with the view model.
        viewModelScope.launch {
            withContext(Dispatchers.Default) {
                postListViewModel.loadList(null, null, 100)
            }
        }
    }
    
    /**
     * Calls onAppear on both follow list view models, whose lists feed followingCount(),
     * followerCount() and followResult.
     */
    fun loadFollObjects() {
        followingListViewModel.onAppear()
        followerListViewModel.onAppear()
    }
    
    /**
     * Calls the base onAppear first, then starts the post load and both follow list loads. The
     * post load is launched asynchronously, so it does not hold up the follow list calls.
     */
    fun onProfileScreenAppear() {
        super.onAppear()
        SafePrint("running on profile screen appear")
        loadPosts()
        loadFollObjects()
    }
}
