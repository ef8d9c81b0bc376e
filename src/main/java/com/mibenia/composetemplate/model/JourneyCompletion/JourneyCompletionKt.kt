/*
 * Builds Parse queries for journey completions and records new ones. getJourneyCompletionsForUser
 * answers for the current user from locally stored completions and for anyone else from the
 * server. saveJourneyCompletion adds a completion to the current user's in-memory list before
 * saving it in the background, so the list updates without waiting on the network.
 */
@file:JvmName("JourneyCompletionKt")

package com.mibenia.composetemplate.model.JourneyCompletion

import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.Notion.Page.Insurer.InsurerData
import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.model.Notion.Page.Journey.metaDataForPrompt
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.SubJourneyModel
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.utility.Print
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.view.ui.addUnique
import com.parse.ParseQuery

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun User.completedJourneyQuery(): ParseQuery<JourneyCompletion> {
    val query = ParseQuery.getQuery(JourneyCompletion::class.java)
    query.whereEqualTo("user", this)
    // Capped at 1000 results, newest first, with the user object included so it needs no separate
    // fetch.
    query.limit = 1000
    query.addDescendingOrder("createdAt")
    query.include("user")
    return query
}

suspend fun JourneyCompletion.Companion.getJourneyCompletionsForUser(forUser: User?, subJourneyModel: SubJourneyModel) : List<JourneyCompletion> {

    // For the current user no query runs: the result is the single locally stored match for this
    // sub-journey, or an empty list.
    if (forUser != null && forUser == User.current()) {
        val currentUser = UserViewModel.current()
        val match: JourneyCompletion? = currentUser?.checkIfJourneyStoredLocally(subJourneyModel)

        if (match === null) {
            return emptyList()
        }

        println("RETURNING LOCAL JOURNEY ::::::: ${match.journeyTitle}")

        return listOf(match)

    } else return withContext(Dispatchers.IO) {
        val query = ParseQuery.getQuery(JourneyCompletion::class.java)
        // Without a user, look at other users' completions
        forUser?.let {
            query.whereEqualTo("user", it)
        } ?: query.whereNotEqualTo(
            "user",
            User.current()
        )
        query.include("user")
        query.include("post")
        query.addDescendingOrder("createdAt")
        // At most three results, newest first, limited to the sub-journey's abTestID.
        query.limit = 3
        println("Attempting to get journeys for ${subJourneyModel.abTestID}")
        query.whereEqualTo("abTestID", subJourneyModel.abTestID)

        // find blocks the calling thread, which is why this branch runs on the IO dispatcher.
        query.find()
    }
}

// Extension function for JourneyModel
fun JourneyModel.saveJourneyCompletion(
    isSuperJourney: Boolean,
    post: Post? = null,
    comment: Comment? = null,
    insurance: InsurerData? = null,
    date: Date? = null,
    optIn: Boolean? = null,
    birthday: Date? = null
) {
    // Ensure there's a current user
    val currentUser = User.current() ?: return
    val currentUserView = UserViewModel.current()

    // skip if already completed
    if (isInCompletedJourneys) {
        // A journey already marked as completed is not recorded a second time.
        return
    }

    val journeyCompletion = JourneyCompletion()
    journeyCompletion.also {
        it.user = currentUser
        it.post = post
        it.comment = comment
        it.soberDate = date
        it.insurerData = insurance?.toDict()
        it.isSuperJourney = isSuperJourney
        // soberDate takes the passed date, while this field records the user's sobriety date at
        // the moment of completion.
        it.currentSobrietyDate = User.current()?.sobrietyDate
        it.birthday = birthday

        // Optional values
        nextJourneyOptions?.let { options ->
            it.nextJourneyOptions = options
        }
        optIn?.let { optInValue ->
            it.optIn = optInValue
        }
        it.notionID = id
        it.unlocks = unlocks
        // Stores the prompt metadata as one map; the loop below also spreads the argument-free
        // metaDataForPrompt() across top-level fields.
        it.journeyDict = metaDataForPrompt(comment, insurance, post)

        // Store each metadata entry as its own field
        metaDataForPrompt().forEach { (key, value) ->
            try {
                SafePrint(
                    "key: ${key}, value: ${value}",
                    listOf(Print.DebugTags.SUBJOURNEY)
                )
                // A metadata key that matches a field set above overwrites that field, while
                // journeyTitle, set after the loop, wins over any such key; a failed put is logged
                // and the remaining keys still go in.
                it.put(key, value)
            } catch (e: Exception) {
                SafePrint("error: ${e}", listOf(Print.DebugTags.SUBJOURNEY))
            }
        }

        it.journeyTitle = titleLabel
    }

    // The entry is added locally before the save, so it stays in the list even if the background
    // save later fails.
    currentUserView?.completedJourneysList?.run {
        list.let { list ->
            list.addUnique(listOf(journeyCompletion), viewModel = this)
        }
    }
    // Save the JourneyCompletion in the background
    journeyCompletion.saveInBackground { e ->
        SafePrint(
            "saved journey completion ${e === null} $e",
            listOf(Print.DebugTags.JOURNEY_COMPLETIONS, Print.DebugTags.SUBJOURNEY)
        )
        // Failures are only logged; nothing retries the save or removes the local entry.
        if (e != null) {
            SafePrint(
                "Error saving journey completion: $e",
                listOf(Print.DebugTags.JOURNEY_COMPLETIONS, Print.DebugTags.SUBJOURNEY)
            )
        }
    }
}
