/*
 * Sets up the Parse SDK and merges Parse objects into observable lists. Constructing ParseUtil
 * registers the model subclasses and initializes Parse, guarded by a companion flag. addUnique
 * merges incoming objects on a background coroutine under one shared mutex: it initializes
 * SafeInitializeVM objects on Main, drops any whose objectId is already present, optionally sorts
 * newest first or shuffles, then swaps the list contents on Main. removeObject rebuilds the list
 * without the first match.
 */
package com.mibenia.composetemplate.view.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.model.AccountDeletion.AccountDeletion
import com.mibenia.composetemplate.model.Badge.Badge
import com.mibenia.composetemplate.model.BadgeStats.BadgeStats
import com.mibenia.composetemplate.model.Butterfly.Butterfly
import com.mibenia.composetemplate.model.Channel.Channel
import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.Feeling.Feeling
import com.mibenia.composetemplate.model.Flag.Flag
import com.mibenia.composetemplate.model.FollowObject.FollowObject
import com.mibenia.composetemplate.model.Group.Group
import com.mibenia.composetemplate.model.JourneyCompletion.JourneyCompletion
import com.mibenia.composetemplate.model.Message.Message
import com.mibenia.composetemplate.model.Photos.PhotoModel
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Provider.ProviderModel
import com.mibenia.composetemplate.model.Provider.deprecated.DeprecatedProviderModel
import com.mibenia.composetemplate.model.SafeInitializeVM
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.utility.SafePrint
import com.parse.Parse
import com.parse.ParseObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Registers the app's Parse subclasses and connects the SDK to the server named in the resources, once. */
class ParseUtil(context: Context) {
    companion object {
        const val DEV_MODE = false
        /**
         * Shared by every instance and set only after Parse.initialize returns, so if
         * initialization throws, a later construction tries again.
         */
        private var initialized = false
    }

    init {
        if (!initialized) {
            // The Parse SDK needs subclasses registered before initialize runs.
            listOf(AccountDeletion::class.java, Badge::class.java, BadgeStats::class.java, Butterfly::class.java,
                Channel::class.java, Comment::class.java, Feeling::class.java, Flag::class.java, FollowObject::class.java,
                Group::class.java, JourneyCompletion::class.java, Message::class.java, PhotoModel::class.java, Post::class.java,
                ProviderModel::class.java, DeprecatedProviderModel::class.java, User::class.java
            ).forEach { ParseObject.registerSubclass(it) }
            Parse.initialize(
                Parse.Configuration.Builder(context.applicationContext)
                    .server(context.getString(R.string.parse_server_url))
                    .applicationId(context.getString(R.string.parse_api_key))
                    .clientKey(context.getString(R.string.parse_client_key))
                    .build()
            )
            initialized = true
        }
    }
}

/**
 * A single lock for all lists and view models, so merges run one at a time app-wide.
 */
val listMutex = Mutex()
fun<T: ParseObject> MutableList<T>.addUnique(objects: List<ParseObject>, orderByCreatedAt: Boolean = true, viewModel: ViewModel, shuffled: Boolean = false, onCompletion: (() -> Unit)? = null) {
    // The merge belongs to the view model's scope, so if that scope is cancelled, the list is left
    // unchanged and onCompletion never runs.
    viewModel.viewModelScope.launch(Dispatchers.Default) {
        listMutex.withLock {
            @Suppress("UNCHECKED_CAST")
            val oldList = this@addUnique.toMutableList().apply { addAll(objects as List<T>) }
            // Starts as a copy of the current list; only new ids are appended. For example, [A,B]
            // merged with [B2,C], where B2 shares B's id, gives [A,B,C].
            val nuList = this@addUnique.toMutableList()
            val unique = nuList.toMutableSet()
            for (obj in oldList) {
                // This runs for every element visited, including current ones and skipped
                // duplicates.
                if (obj is SafeInitializeVM) {
                    withContext(Dispatchers.Main) {
                        obj.initializeVM { SafePrint("VM initialized") }
                    }
                }
                // Skip objects whose objectId is already present
                if (unique.map { it.objectId }.contains(obj.objectId)) continue
                if (unique.add(obj)) {
                    nuList.add(obj)
                }
            }
            if (orderByCreatedAt && nuList.size > 1) {
                // Kotlin puts null createdAt values last in a descending sort.
                nuList.sortByDescending { it.createdAt }
            }
            if (shuffled) {
                // Shuffling after the sort discards its order.
                nuList.shuffle()
            }
            // The list is replaced on Main while the lock is still held.
            withContext(Dispatchers.Main) {
                clear()
                addAll(nuList)
                onCompletion?.invoke()
            }

        }
    }

}

/**
 * Runs at once on the caller's thread and does not take listMutex.
 */
fun<T: ParseObject> MutableList<T>.removeObject(obj: T) {
    // Only the first element with the same objectId is removed.
    val nuList = this.toMutableList().apply { indexOfFirst { it.objectId == obj.objectId }.takeIf { it >= 0 }?.let { removeAt(it) } }
    clear()
    addAll(nuList)
}
