/*
 * Coordinates app-wide lifecycle events from a single shared instance: it holds the signed-in
 * user, the default skeleton and UI flags, and reacts to authentication, feed growth, qualifier
 * checks, post creation and sent comments. onAuthentication swaps in the new user and then, on the
 * IO dispatcher, registers the installation, checks bans and qualifiers, and refreshes several
 * query lists. When qualifiers resolve, onQualificationsSet starts the database page fetches.
 * onChangeOfMainFeedSize preloads user data once, guarded by a flag. The UI reads state through
 * Compose mutable state and StateFlows.
 */
package com.mibenia.composetemplate.viewmodel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.onCurrentUserSet
import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.Flag.Flag
import com.mibenia.composetemplate.model.Flag.checkIfBanned
import com.mibenia.composetemplate.model.JourneyCompletion.saveJourneyCompletion
import com.mibenia.composetemplate.model.Notion.Database.ViewModel.DatabaseViewModel
import com.mibenia.composetemplate.model.Notion.Page.Insurer.InsurerData
import com.mibenia.composetemplate.model.Notion.Page.Skeleton.SkeletonModel
import com.mibenia.composetemplate.model.Notion.Page.Skeleton.getDefault
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.SubJourneyModel
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.ViewModel.CreatePostViewModel
import com.mibenia.composetemplate.model.Post.ViewModel.NotificationsViewModel
import com.mibenia.composetemplate.model.Post.ViewModel.PostListViewModel
import com.mibenia.composetemplate.model.User.ViewModel.CurrentUserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.TopUserListViewModel
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.model.User.ViewModel.preLoadData
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.setInstallation
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.parse.ParseInstallation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.util.Date

class AppViewModel : ViewModel {

    companion object {
        /**
         * Created on first access of the companion; with the constructor private, this is the only
         * instance callers can get.
         */
        val shared : AppViewModel = AppViewModel()
    }

    /**
     * The skeleton loads asynchronously, so defaultSkeleton stays null until getDefault returns.
     */
    private constructor() {
        // load the default skeleton
        viewModelScope.launch {
            _defaultSkeleton.value = SkeletonModel.getDefault()
        }
    }

    /**
     * Set by onChangeOfMainFeedSize so its preload runs only the first time; nothing in this class
     * resets it.
     */
    var didAttemptToPreloadCurrentUserData = false

    /**
     * Set to true by onPostCreated; this class never sets it back to false.
     */
    val shouldScrollToTop = mutableStateOf(false)

    private val _defaultSkeleton = MutableStateFlow<SkeletonModel?>(null)
    val defaultSkeleton: StateFlow<SkeletonModel?> = _defaultSkeleton

    /**
     * If this runs before the load started in the constructor finishes, that load later overwrites
     * the value set here.
     */
    fun updateDefaultSkeleton(
        skeletonModel: SkeletonModel
    ) {
        _defaultSkeleton.value = skeletonModel
    }

    val currentUser = mutableStateOf<User?>(null)

    /**
     * Holds the UserViewModel.current() snapshot taken in onAuthentication, exposed read-only as
     * currentUserViewModel.
     */
    private val _defaultPage = MutableStateFlow<CurrentUserViewModel?>(null)
    val currentUserViewModel: StateFlow<CurrentUserViewModel?> = _defaultPage

    val postIsLiveModalViewModel = ModalViewModel.PostIsLiveModalViewModel()

    val topUserViewModel = TopUserListViewModel()


    /**
     * First compares User.current() with the stored user using == and returns when they match, so
     * repeated calls for the same user reload nothing; when both are null, such as while still
     * signed out, it also returns.
     */
    fun onAuthentication() {
        println("onAuthentication")

        // check if current user has changed
        if (User.current() == currentUser.value) return

        // assign the new user if it has.
        currentUser.value = User.current()
        // This comes from its own UserViewModel.current() lookup, separate from the User.current()
        // stored just above.
        _defaultPage.value = UserViewModel.current()
        UserViewModel.current()?.onObjectLoaded()

        // subscribe user to analytics if they are logged in
        User.current()?.let {
            SidekickAnalytics.shared.onCurrentUserSet(it)

        }

        // preload data for the current user
        viewModelScope.launch(Dispatchers.IO) {


            // The background steps run in order: installation registration, completed journeys,
            // ban check, qualifier check, then refreshes of notifications, channels and
            // butterflyViewModel with clearIfNotInitial set.
            val installation = ParseInstallation.getCurrentInstallation()
            installation.setInstallation()

            UserViewModel.current()?.completedJourneysList?.safeInitializeQuery()

            // verify qualifications for user
            Flag.checkIfBanned()
            // Its callback leads on to onQualificationsSet, which starts the page fetches.
            checkQualifiersForUser()

            NotificationsViewModel.shared.safeInitializeQuery(clearIfNotInitial = true)
            UserViewModel.current()?.channelListViewModel?.safeInitializeQuery(clearIfNotInitial = true)
            UserViewModel.current()?.butterflyViewModel?.safeInitializeQuery(clearIfNotInitial = true)
        }
    }

    /**
     * Marks the qualifier list as appeared before checking; the callback calls onQualificationsSet
     * first, and converts each returned qualifier to a map only for the log line.
     */
    fun checkQualifiersForUser() {
        println("LIFECYCLE_EVENT: checkQualifiersForUser called")

        UserViewModel.current()?.qualifierList?.onAppear()
        UserViewModel.current()?.qualifierList?.checkQualifiersForUser(callback = {
            onQualificationsSet()

            val mapList = it.map {
                it.toQualifierDataObject().toMap()
            }
            println("LIFECYCLE_EVENT: checkQualifiersForUser, $mapList")
        })
    }

    //Qualifiers Set
    fun onQualificationsSet() {
        println("LIFE_CYCLE_EVENT: onQualificationsSet")

        // Both fetches start without waiting on each other, and errors are only printed.
        DatabaseViewModel.Type.ProviderDatabase.shared.getPagesForQuery(onError = {error -> println("Error fetching pages: ${error.localizedMessage}") })
        DatabaseViewModel.Type.Unlocks.shared.getPagesForQuery(onError = {error -> println("Error fetching unlocks: ${error.localizedMessage}") })
    }

    fun onChangeOfMainFeedSize() {
        println("APP VIEW MODEL: onChangeOfMainFeedSize, new list size ${PostListViewModel.default.list.size}")
        // The flag is set before the preload, so even when no current user view model exists,
        // later size changes won't retry it.
        if (didAttemptToPreloadCurrentUserData) return
        didAttemptToPreloadCurrentUserData = true
        UserViewModel.current()?.let {
            it.preLoadData()
        }

        // Like the preload, these refreshes run only on the first call.
        UserViewModel.current()?.channelListViewModel?.safeInitializeQuery(clearIfNotInitial = true)
        NotificationsViewModel.shared.safeInitializeQuery(clearIfNotInitial = true)

    }

    // Journey
    // Sub Journey
    // Saves the completion of a sub journey
    fun onSubJourneyCompleted(
        subJourneyModel: SubJourneyModel,
        post: Post?,
        comment: Comment?,
        insurer: InsurerData?,
        date: Date?,
        optIn: Boolean?,
        birthday: Date?
    ) {
        SafePrint("LIFE CYCLE EVENT: Sub Journey Completed, ADD IMPORTANT FUNCTIONALITY FOR CONTINUATION HERE")
        // Passes false as the first argument and forwards every optional value as given, nulls
        // included.
        subJourneyModel.saveJourneyCompletion(false, post, comment, insurer, date, optIn, birthday)
    }



    // Once a post is created, scroll the feed to the top and show the post-is-live sheet
    fun onPostCreated() {
        // The scroll flag and the sheet are set in separate launches, the sheet explicitly on the
        // main dispatcher.
        viewModelScope.launch {
            shouldScrollToTop.value = true
        }

        viewModelScope.launch(Dispatchers.Main) {
            postIsLiveModalViewModel.showSheet()
        }

        // Swaps in a new instance so the next post doesn't reuse the composer state of the one
        // just created.
        CreatePostViewModel.shared.value = CreatePostViewModel()

    }

    /**
     * Both steps are skipped when there is no current user view model.
     */
    fun onCommentSent(comment: Comment) {
        UserViewModel.current()?.onCommentSent()
        UserViewModel.current()?.butterflyViewModel?.safeInitializeQuery(clearIfNotInitial = true)
    }

    fun onCommentError() {

    }

}
