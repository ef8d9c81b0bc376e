/*
 * Extension functions on User that look users up, block, unblock and flag them, keep follower,
 * badge and post-view counts, record completed super journeys, delete the account and run the
 * in-app review prompt. Most methods change fields on the User, then save it in the background or
 * eventually, and report the result through a callback. Some also mirror the new value into a
 * UserViewModel from the shared viewModels map or UserViewModel.current(), and log analytics
 * events on success or failure. Account deletion needs three steps in a fixed order.
 */
@file:JvmName("UserKt")

package com.mibenia.composetemplate.model.User

import android.app.Activity
import android.util.Log
import androidx.navigation.NavController
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.mibenia.composetemplate.MainActivity
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.AccountDeletion.AccountDeletion
import com.mibenia.composetemplate.model.AccountDeletion.createAccountDeletionObject
import com.mibenia.composetemplate.model.Badge.Badge
import com.mibenia.composetemplate.model.Badge.badgeStatsQuery
import com.mibenia.composetemplate.model.Flag.Flag
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.view.ui.navigation.NavigateToUserProfile
import com.mibenia.composetemplate.view.ui.navigation.NavigationActions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Returns the two-letter country code of the device's default locale, for example "US", or an
 * empty string if the locale has no country.
 */
fun getCountryCodeFromLocale(): String {
	return java.util.Locale.getDefault().country
}

/**
 * Returns the localized country name, for example "United States" for an English US locale; no
 * state or region is read.
 */
fun getStateOrRegionFromLocale(): String {
	return java.util.Locale.getDefault().displayCountry
}

//Get a user test
fun User.Companion.getTestUser(navController: NavController){
	// Only the first result is used; an error or an empty result leaves the view models unchanged
	// and does not navigate.
	testUserQuery().findInBackground { objects, e ->
		if (e == null){
			if(objects != null){
				if(objects.size > 0){
					val user = objects.first()
					SafePrint("User: ${user.username}")
					// The view model must be registered under the user's objectId before
					// navigating; any existing entry for that id is replaced.
					viewModels[user.objectId] = UserViewModel(user)
					val model: UserViewModel? = viewModels[user.objectId]
					println("User: ${model?.username}")
					NavigationActions.NavigateToUserProfile(user, navController)
				}
			}
		}
	}
}

fun User.blockUser(user: User, callback: (Exception?) -> Unit){
	// The list is created on the first block and appended to in place after that; the id is not
	// checked for duplicates, so blocking the same user twice stores it twice.
	if(blockedIds == null){
		blockedIds = arrayListOf(user.objectId)
	} else {
		blockedIds = blockedIds?.also { it.add(user.objectId) }
	}
	// The callback receives the save error or null; the analytics event is logged only on success.
	this.saveInBackground { e ->
		if (e == null) {
			SidekickAnalytics.shared.logEvent("block_user")
		}
		callback(e)
	}
}

fun User.unBlockUser(user: User, callback: (Exception?) -> Unit){
	if(blockedIds != null){
		// remove drops only the first matching id; nothing happens when the list is null, but the
		// user is still saved.
		blockedIds = blockedIds?.also { it.remove(user.objectId) }
	}
	this.saveInBackground { e ->
		if (e == null) {
			SidekickAnalytics.shared.logEvent("unblock_user")
		}
		callback(e)
	}
}

fun User.setCountForKey(countableKey: User.CountableKey, count: Int) {

	println("SETTING COUNT FOR KEY: $countableKey $count")

	// Counts are compared and stored on the Default dispatcher, and the view model is then updated
	// on Main.
	viewModelScope.launch(Dispatchers.Default) {

		var model = protectedViewModel()

		when(countableKey){
			User.CountableKey.follower -> {
				// Once the stored count is above 1000, incoming counts are ignored: with 1500
				// stored and count 1600, the model shows 1500 and nothing is saved.
				if ((followerCount ?: 0) > 1000){
					model.followerCount  = followerCount ?: 0
					return@launch
				}
				// An unchanged count returns early without saving, for example 10 stored and count
				// 10.
				if(followerCount == null || followerCount != count) {
					followerCount = count
				} else {
					return@launch
				}
				withContext(Dispatchers.Main) {
					model.followerCount = count
				}
			}
			User.CountableKey.following -> {
				if ((followingCount ?: 0) > 1000){
					model.followingCount  = followingCount ?: 0
					return@launch
				}
				if(followingCount == null || followingCount != count) {
					followingCount = count
				} else {
					return@launch
				}
				withContext(Dispatchers.Main) {
					model.followingCount = count
				}
			}
		}

		// Reached only when one of the two counts changed.
		this@setCountForKey.saveEventually()
	}
}

fun User.flagUser(user: User, reason: String, callback: (Exception?) -> Unit) {
	val flag = Flag()
	flag.user = user
	flag.sender = this
	flag.reason = reason
	flag.saveInBackground { e ->
		if (e == null) {
			SidekickAnalytics.shared.logEvent("flagged_user")
		} else {
			val param: MutableMap<String, Any?> = mutableMapOf()
			param["error"] = e.localizedMessage
			SidekickAnalytics.shared.logEvent("Flag_Error", param)
		}
		callback(e)
	}
}

/**
 * The callback gets (user, null) on a match, (null, null) when nothing is found, and (null, e) on
 * a query error.
 */
fun User.Companion.getAUser(id: String, callback: (User?, Exception?) -> Unit){
	aUserQuery(id).findInBackground { objects, e ->
		if (e == null) {
			if(objects != null){
				// An empty result reports no user and no error.
				if(objects.size > 0){
					val user = objects.first()
					callback(user, null)
				} else {
					callback(null, null)
				}
			} else {
				callback(null, null)
			}
		} else {
			callback(null, e)
		}
	}
}

/**
 * On the first id, the list is created and saveEventually is used; later ids use saveInBackground.
 * In both cases the callback runs at once, without waiting for the save.
 */
fun User.addCompletedSuperJourney(id: String, callback: () -> Unit){
	if(completedSuperJourneys == null){
		completedSuperJourneys = arrayListOf(id)
		this.saveEventually { e ->
			println("completed super journey saved, the list is now $completedSuperJourneys")
		}
		callback()
	} else {
		completedSuperJourneys?.let{
			// An id that is already present causes no save and no callback.
			if(!it.contains(id)){
				completedSuperJourneys = it + id
				this.saveInBackground { e ->
					println("completed super journey saved, the list is now $completedSuperJourneys")
				}
				callback()
			}
		}
	}
}

fun User.incrementBadgeCount(force: Int? = null): Int {
	// force replaces the count; otherwise null counts as 0 and is incremented. Null becomes 1, 4
	// becomes 5, and force 0 gives 0.
	badge = force ?: (badge ?: 0) + 1
	MainActivity.shared?.updateBadgeCount()
	this.saveEventually()
	return badge ?: 0
}

fun User.deleteUser(reason: String, callback: (Exception?) -> Unit) {
	val deletionObject = AccountDeletion.createAccountDeletionObject(this, reason)
	// Set on the object before step one, so the user saved in step two carries it.
	shouldDelete = true
	// The steps run in order: save the deletion record, save the user with shouldDelete set, then
	// delete the user. Each step starts only after the previous one succeeds, and a failure logs
	// an event naming the step that failed and is passed to the callback.
	deletionObject.saveInBackground { e ->
		if (e == null) {


			this.saveInBackground { e ->
				if (e == null) {
					this.deleteInBackground { e ->
						if (e == null) {
							callback(null)
						} else {
							val param: MutableMap<String, Any?> = mutableMapOf()
							param["error"] = e.localizedMessage
							SidekickAnalytics.shared.logEvent("Delete_Account_Step3_Error", param)
							callback(e)
						}
					}
				} else {
					val param: MutableMap<String, Any?> = mutableMapOf()
					param["error"] = e.localizedMessage
					SidekickAnalytics.shared.logEvent("Delete_Account_Step2_Error", param)
					callback(e)
				}
			}

		} else {
			val param: MutableMap<String, Any?> = mutableMapOf()
			param["error"] = e.localizedMessage
			SidekickAnalytics.shared.logEvent("Delete_Account_Step1_Error", param)
			callback(e)
		}
	}
}

/**
 * The callback runs only on success with a non-null list; on a query error it is never called.
 */
fun User.fetchBadgeStats(callback: (List<Badge>) -> Unit) {
	Badge.badgeStatsQuery(
		this
	).findInBackground { objects, e ->
		if (e == null) {
			if(objects != null) {
				callback(objects)
			}
		}
	}
}

fun User.incrementPostViewCount() {
	// The local count and the current user's view model are updated before the save is started on
	// the IO dispatcher.
	this.postViewCount = this.postViewCount + 1
	UserViewModel.current()?.postViewCount = this.postViewCount
	viewModelScope.launch(Dispatchers.IO) {
		this@incrementPostViewCount.saveInBackground { e ->
			if (e == null) {
				println("Post view count incremented ${this@incrementPostViewCount.postViewCount})")
			} else {
				println("Error incrementing post view count: ${e.localizedMessage}")
			}
		}
	}
}

fun User.optOutOfReview() {
	// Sets the same flag that a completed review flow sets.
	googlePlayReviewRequested = true
	saveEventually()
}

fun User.inAppReview(context: Activity, callback: (Boolean) -> Unit) {
	println("should try to request review in activity")
	val reviewManager = ReviewManagerFactory.create(context)

	val requestReviewFlow = reviewManager.requestReviewFlow()

	requestReviewFlow.addOnCompleteListener { request: Task<ReviewInfo> ->
		if (request.isSuccessful) {
			// We got the ReviewInfo object
			val reviewInfo = request.result

			println("Should launch review flow")
			println(reviewInfo)
			val optFlow = reviewManager.launchReviewFlow(context, reviewInfo);
			// The flag is set and saved whether or not the launch succeeded; the callback gets the
			// launch result.
			optFlow.addOnCompleteListener { optCompletion: Task<Void?> ->
				googlePlayReviewRequested = true
				this.saveInBackground()
				println("REVIEW FLOW COMPLETE")
				SidekickAnalytics.shared.logEvent("Requested_Google_Review")
				callback(optCompletion.isSuccessful)
			}
		} else {
			// There was some problem, continue regardless of the result (nothing is recorded).
			callback(false)
			println("ERROR REQUESTING GOOGLE REVIEW: ${request.exception}")
			Log.d("Error: ", request.exception.toString())
			SidekickAnalytics.shared.logEvent("Error_Google_Review")
		}
	}
}
