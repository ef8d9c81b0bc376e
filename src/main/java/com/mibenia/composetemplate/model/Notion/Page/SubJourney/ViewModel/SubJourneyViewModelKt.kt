/*
 * Logs analytics for sub-journey prompts, passes step completions to the app view model, and
 * exposes completion data as Compose state. Presenting or completing a step logs an event built
 * from metaDataForPrompt. Completing a step then calls AppViewModel.shared.onSubJourneyCompleted.
 * The push-permission request sends its result through onPushGranted into step completion. Two
 * composables re-read the user's completed journeys on Dispatchers.IO whenever the list size
 * changes, and they share one Mutex.
 */
@file:JvmName("SubJourneyViewModelKt")

package com.mibenia.composetemplate.model.Notion.Page.SubJourney.ViewModel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.mibenia.composetemplate.MainActivity
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.JourneyCompletion.JourneyCompletion
import com.mibenia.composetemplate.model.Notion.Page.Insurer.InsurerData
import com.mibenia.composetemplate.model.Notion.Page.Journey.metaDataForPrompt
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.SubJourneyModel
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.analyticForPromptActionType
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.viewmodel.AppViewModel

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Shared by both composables, so reading the completed list and running isCompletedAsync never
 * overlap inside these helpers.
 */
internal val mutex = Mutex()
fun SubJourneyModel.onJourneyPresented(comment: Comment? = null, insuranceData: InsurerData? = null) {
	SidekickAnalytics.shared.logEvent(
		"Journey Prompt Presented",
		this.metaDataForPrompt(comment = comment, insuranceData = insuranceData)
	)
}

fun SubJourneyModel.onJourneyStepCompleted(
	comment: Comment? = null,
	insuranceData: InsurerData? = null,
	post: Post? = null,
	optIn: Boolean?,
	date: Date? = null,
	birthday: Date? = null
) {
	this.analyticForPromptActionType()

	// Only an explicit false counts as opting out. A null optIn, as well as true, logs "Journey
	// Step Completed".
	if (optIn == false) {
		SidekickAnalytics.shared.logEvent(
			"Journey Prompt Opted Out",
			this.metaDataForPrompt(comment = comment, insuranceData = insuranceData, post = post)
		)
	} else {
		SidekickAnalytics.shared.logEvent(
			"Journey Step Completed",
			this.metaDataForPrompt(comment = comment, insuranceData = insuranceData, post = post)
		)
	}

	// A missing superJourney is only logged. The completion call below still runs.
	if (superJourney == null) {
		SafePrint("onJourneyStepCompleted: will do nothing because parent vm is not set")
	}

	AppViewModel.shared.onSubJourneyCompleted(this, post, comment, insuranceData, date, optIn, birthday)
}

//Holds the size and list of the user's completed journeys, refreshed whenever the size changes.
@Composable
fun rememberTotalUserCompletionState(): State<Pair<Int?, List<JourneyCompletion>?>> {
	val totalUserCompletionState = remember {
		mutableStateOf(
			Pair(
				UserViewModel.current()?.completedJourneysList?.list?.size,
				UserViewModel.current()?.completedJourneysList?.list
			)
		)
	}

	// Keyed on the list size alone. A list swapped for another list of the same size does not
	// restart this effect, so the state keeps the old pair.
	LaunchedEffect(UserViewModel.current()?.completedJourneysList?.list?.size) {

		withContext(Dispatchers.IO) {
			println("Completed journeys list size changed")

			// Size and list are read under two separate lock acquisitions, so another holder of
			// the mutex can run between the two reads.
			val newSize = mutex.withLock {
				UserViewModel.current()?.completedJourneysList?.list?.size
			}

			val newList = mutex.withLock {
				UserViewModel.current()?.completedJourneysList?.list
			}

			totalUserCompletionState.value = Pair(newSize, newList)
		}
	}

	return totalUserCompletionState
}

@Composable
fun SubJourneyViewModel.rememberIsCompleted(): State<SubJourneyViewModel.IsCompleteStatus> {
	//Completion status, only recalculated when the number of completed journeys changes.
	val isCompletedStatus = remember { mutableStateOf(SubJourneyViewModel.IsCompleteStatus(false, true)) }

	// Each call gets its own remembered pair and effect, so this status follows the size that this
	// composable instance observes.
	val completedJourneysSize = rememberTotalUserCompletionState().value.first

	LaunchedEffect(completedJourneysSize) {
		println("completedJourneysList changed $completedJourneysSize")

		val isCompleted = withContext(Dispatchers.IO) {
			mutex.withLock {
				isCompletedAsync()
			}
		}
		isCompletedStatus.value = SubJourneyViewModel.IsCompleteStatus(isCompleted, false)
	}

	return isCompletedStatus
}

fun SubJourneyViewModel.requestPushNotifications() {
	// The callback is set before the launcher starts, so the permission result can reach
	// onPushGranted. If MainActivity.shared is null, neither the callback nor the request happens.
	MainActivity.shared?.onPushGrantedAction = { granted ->
		onPushGranted(granted)
	}
	MainActivity.shared?.requestPermissionLauncher?.launch(android.Manifest.permission.POST_NOTIFICATIONS)
}

fun SubJourneyViewModel.onPushGranted(granted: Boolean) {
	println("running on push granted, $granted")

	if (granted) {
		this.onJourneyStepCompleted(optIn = true)
		SidekickAnalytics.shared.logEvent(
			"Push Notifications Enabled",
		)
	} else {
		this.onJourneyStepCompleted(optIn = false)
		SidekickAnalytics.shared.logEvent(
			"Push Notifications Denied"
		)
	}
	// The step completion and analytics event run first. The granted flag is then stored on the
	// current user and saved with saveEventually. If there is no current user, nothing is stored.
	User.current()?.pushGranted = granted
	User.current()?.saveEventually()
}
