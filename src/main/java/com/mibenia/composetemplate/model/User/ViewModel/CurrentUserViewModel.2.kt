package com.mibenia.composetemplate.model.User.ViewModel

import android.content.Context
import android.net.Uri

import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController

import com.mibenia.composetemplate.Services.Analytics.Intercom.safeIntercomClient
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.FollowObject.FollowObject
import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.model.ParseObjectUtils
import com.mibenia.composetemplate.model.User.User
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
import com.parse.ParseException
import com.parse.ParseUser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.Date

fun UserViewModel.Companion.current(): CurrentUserViewModel? = CurrentUserViewModel.current()

fun CurrentUserViewModel.addCompletedJourney(journey: JourneyModel, callback: () -> Unit) {
    this.data.addCompletedSuperJourney(journey.id) {
        // A null list from data becomes an empty list.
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
    viewModel.saving = true

    updateUserDataField(viewModel)

    // A new file is created only when the image differs from the current user's image URL.
    if (viewModel.profileImage.value != UserViewModel.current()?.imageUrl) {
        ParseObjectUtils.createParseFile(Uri.parse(viewModel.profileImage.value), context) {
            this.data.proPic = it
        }
    }

    // View-model fields are updated and the screen is popped only after a successful save. Errors
    // go to onError and analytics instead.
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

fun CurrentUserViewModel.updateKey(key: String, value: Any, callback: (Exception?) -> Unit) {
    this.data.put(key, value)
    this.data.saveInBackground { e ->
        println("UPDATED KEY: $key with value: $value, success status is: ${e == null}, error: ${e?.localizedMessage}")
        callback(e)
        // Runs after the callback, on success or failure.
        onObjectLoaded()
    }
}

fun CurrentUserViewModel.setCurrency(currency: String) {
    // The local value is set before the save, and the save result is not checked.
    this.currency = currency
    this.data.currency = currency
    this.data.saveInBackground()
}

// Keeps only the whole-number part of the amount.
fun String.cleanCurrency(): Int? {
    // Commas and symbols are stripped first, so "$1,234.56" becomes "1234.56" and then 1234. Empty
    // or too-large input gives null.
    return this
        .replace("[^\\d.]".toRegex(), "")
        .let { if (it.contains(".")) it.replace(",", "").substringBefore(".").toIntOrNull() else it.replace(",", "").toIntOrNull()   }
}

fun CurrentUserViewModel.updateUserDataField(viewModel: EditProfileFormViewModel) {
    this.data.username = viewModel.usernameKeyboardVM.text.value
    this.data.bio = viewModel.bioKeyboardVM.text.value
    this.data.sobrietyDate = viewModel.soberDate.value
    this.data.currencyType = viewModel.currencyType.value

    // An empty field is written back as "0" so cleanCurrency yields 0 rather than null.
    if (viewModel.dailySpendingVM.text.value == "") viewModel.dailySpendingVM.text.value = "0"

    try {
        // A null result leaves the stored dailySpend unchanged.
        viewModel.dailySpendingVM.text.value.cleanCurrency()?.let {this.data.dailySpend = it }
    } catch (e: NumberFormatException) {
        this.data.dailySpend = 0
    }
}

fun CurrentUserViewModel.updateUserVMField(viewModel: EditProfileFormViewModel) {
    this.username = viewModel.username.value
    this.bio = viewModel.bio.value
    // A missing sobriety date falls back to yesterday.
    this.sobrietyDate = viewModel.soberDate.value ?: yesterday(Date())
    this.imageUrl = viewModel.profileImage.value
    this.smallImageUrl = viewModel.profileImage.value
    // A missing currency type defaults to "USD".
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

fun CurrentUserViewModel.followAction(userViewModel: UserViewModel?) {
    userViewModel?.let {
        // For a blocked user the follow action unblocks instead of following.
        if (this.blockedIds.contains(it.data.objectId)) {
            unBlockUser(it) { e -> }
            return
        }
        val follower = followingListViewModel.list.filter { fob -> fob.following?.objectId == userViewModel.data.objectId }.firstOrNull()
        // Follows if no following entry matches the user, otherwise unfollows.
        follower?.let { follow -> unFollow(follow, userViewModel) } ?: run { follow(userViewModel) }
    }
}

fun CurrentUserViewModel.follow(userVM: UserViewModel) {
    FollowObject.follow(data, userVM.data) { success, follow ->
        if (success && follow != null) {
            followingListViewModel.list.addUnique(listOf(follow), viewModel = followingListViewModel)
            userVM.followerListViewModel.list.add(follow)
            // tempFollowingList stays null if it was null.
            tempFollowingList = tempFollowingList?.plus(follow)
        }
    }
}

fun CurrentUserViewModel.unFollow(followObject: FollowObject, userVM: UserViewModel) {
    FollowObject.unfollow(followObject) { success ->
        if (success) {
            followingListViewModel.list.remove(followObject)
            followingListViewModel.onChangeOfCount()
            // Only the first follower entry from this user is removed from the other user's list.
            userVM.followerListViewModel.list.filter { fob -> fob.follower?.objectId == data.objectId }.firstOrNull()?.let {
                userVM.followerListViewModel.list.remove(it)
            }
        }
    }
}

fun CurrentUserViewModel.blockAction(userVM: UserViewModel?, callback: (Exception?) -> Unit) {
    userVM?.let {
        if (blockedIds.contains(it.data.objectId)) unBlockUser(it, callback) else blockUser(it, callback) } 
}

fun CurrentUserViewModel.blockUser(userVM: UserViewModel, callback: (Exception?) -> Unit) {
    // Any existing follow is removed before the block request is sent.
    followingListViewModel.list.filter { f -> f.following?.objectId == userVM.data.objectId }.firstOrNull()?.let {unFollow(it, userVM)}
    data.userBlockUser(userVM.data) { e ->
        if (e == null) {
            // blockedIds changes only on success, and the callback is called only on success.
            blockedIds += userVM.data.objectId
            callback(null)
        } else {
            SidekickAnalytics.shared.logEvent("Block_Error", mapOf("error" to e.localizedMessage))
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
        }
    }
}

fun CurrentUserViewModel.flagUser(userVM: UserViewModel, reason: String, callback: (Exception?) -> Unit) {
    data.userFlagUser(userVM.data, reason, callback)
}

fun CurrentUserViewModel.preLoadData() {
    println("USERVIEWMODEL: preLoadData")
    viewModelScope.launch(Dispatchers.Default) {
        withContext(Dispatchers.Default) {
            // Loads posts off the main thread, passing 30.
            postListViewModel.loadListIfNecessary(30)
            followingListViewModel.safeInitializeQuery()
        }
    }
}

fun CurrentUserViewModel.logOut(navController: NavController) {
    // The Intercom session is ended before the user logs out.
    SidekickAnalytics.shared.safeIntercomClient()?.logout()
    User.userLogOut {
        // On logout the route is reset to Home and the stack is popped back to the graph's start
        // destination, which is kept.
        NavigationViewModel.shared.currentRoute = MenuNavigationItem.Home.name
        navController.popBackStack(navController.graph.startDestinationId, false)
    }
}

fun CurrentUserViewModel.deleteAccount(
    reason: String?,
    navController: NavController,
    callback: (Exception?) -> Unit
) {
    // A null reason returns without deleting and without calling the callback.
    val unwrappedReason = reason ?: return
    // Logout, navigation and the callback run whether or not deletion failed, and the callback
    // always receives null.
    data.deleteUser(unwrappedReason) { e ->
            SidekickAnalytics.shared.safeIntercomClient()?.logout()
            ParseUser.logOut()

            NavigationViewModel.shared.currentRoute = MenuNavigationItem.Home.name

            // Return to the start destination.
            navController.popBackStack(navController.graph.startDestinationId, false)

            // Notify the caller.
            callback(null)
    }
}
