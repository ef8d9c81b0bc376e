/*
 * Maps the Parse class "comment" onto typed Kotlin properties and keeps one shared
 * CommentViewModel per comment id. Each property reads its field by key and writes only when the
 * new value is non-null, so assigning null never clears a stored field. View models live in a
 * companion map keyed by objectId and guarded by a companion Mutex. protectedViewModel blocks the
 * calling thread to look up or create the entry, and rememberCommentViewModel wraps it for
 * Compose. initializeVM either creates the entry on a background coroutine or points the existing
 * model at this object, then calls back.
 */
package com.mibenia.composetemplate.model.Comment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.mibenia.composetemplate.model.Badge.Badge
import com.mibenia.composetemplate.model.Comment.ViewModel.CommentViewModel
import com.mibenia.composetemplate.model.SafeInitializeVM
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.viewmodel.ParseObjectViewModel
import com.parse.ParseClassName
import com.parse.ParseFile
import com.parse.ParseObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@ParseClassName("comment")
class Comment : ParseObject(), SafeInitializeVM {
    var content: String?
        get() = getString("content")
        set(value) {
            // A null value is skipped rather than removed, so setting content to null keeps the
            // earlier value; every setter below follows the same rule.
            value?.let { put("content", it) }
        }

    var user: User?
        get() = getParseUser("user") as? User
        set(value) {
            value?.let { put("user", it) }
        }

    var creator: String?
        get() = getString("creator")
        set(value) {
            value?.let { put("creator", it) }
        }

    var videoURL: String?
        get() = getString("videoURL")
        set(value) {
            value?.let { put("videoURL", it) }
        }

    /**
     * The safe cast means a stored object that is not a Post reads as null instead of throwing.
     */
    var parent: com.mibenia.composetemplate.model.Post.Post?
        get() = getParseObject("parent") as? com.mibenia.composetemplate.model.Post.Post
        set(value) {
            value?.let { put("parent", it) }
        }

    /**
     * Each Comment gets its own scope on the Default dispatcher, and only initializeVM launches in
     * it; the SupervisorJob keeps one failed launch from cancelling the others.
     */
    private val viewModelScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // Returns the cached view model for this comment, creating and caching it under the mutex if missing
    fun protectedViewModel(): CommentViewModel = run {
        // runBlocking holds the calling thread until the mutex is free, so a call on the main
        // thread waits out any creation that initializeVM's coroutine is running under the same
        // lock.
        runBlocking {
            mutex.withLock {
                // The lookup and the insert share one lock, so two callers with the same objectId
                // always receive the same instance.
                val vm = vms[objectId] ?: run {
                    val newVM = CommentViewModel(this@Comment)
                    vms[objectId] = newVM
                    newVM
                }

                vm
            }
        }
    }

    @Composable
    fun rememberCommentViewModel(): CommentViewModel {
        // Keyed on objectId, so recompositions reuse the result and it is resolved again only when
        // the id changes.
        return remember(objectId) {
            protectedViewModel()
        }
    }

    override fun initializeVM(callback: () -> Unit) {
        // This check runs outside the lock and only picks the path; getOrPut under the lock still
        // handles another caller creating the entry in between.
        if (vms[objectId] == null) {
            viewModelScope.launch(Dispatchers.Default) {
                mutex.withLock {
                    vms.getOrPut(objectId) { CommentViewModel(this@Comment) }
                }
                // In this branch the callback runs on a Default dispatcher thread after the lock
                // is released; in the else branch it runs synchronously on the caller's thread.
                callback()
            }
        } else {
            val vm = protectedViewModel()
            // A cached model may hold a different Comment instance fetched under the same id, so
            // it is pointed at this one before onObjectLoaded runs.
            vm.data = this
            vm.onObjectLoaded()
            callback()
        }
    }

    override suspend fun <T : ParseObject, VM : ParseObjectViewModel<T>> getViewModel(): VM {
        // The cast is unchecked because of erasure, so a caller expecting a type other than
        // CommentViewModel fails only where the result is used.
        return protectedViewModel() as VM
    }

    companion object {
        /**
         * One map for the whole process, shared by every Comment; nothing in this class removes
         * entries.
         */
        var vms = mutableMapOf<String, CommentViewModel>()
        val mutex = Mutex()
    }

    /**
     * The safe cast checks only that the value is a MutableList, not the element type.
     */
    var likers: MutableList<User?>?
        get() = get("likers") as? MutableList<User?>
        set(value) {
            value?.let {
                put("likers", it)
            }
        }

    var badges: MutableList<Badge?>?
        get() = get("badges") as? MutableList<Badge?>
        set(value) {
            value?.let{
                put("badges", it)
            }
        }

    var notify: MutableList<String?>?
        get() = get("notify") as? MutableList<String?>
        set(value) {
            value?.let{
                put("notify", it)
            }
        }

    var tokens: MutableList<String?>?
        get() = get("tokens") as? MutableList<String?>
        set(value) {
            value?.let {
                put("tokens", it)
            }
        }

    var badgeSlugs: MutableList<String?>?
        get() = get("badgeSlugs") as? MutableList<String?>
        set(value) {
            value?.let {
                put("badgeSlugs", it)
            }
        }

    // The post this comment is on
    var post: String?
        get() = getString("post")
        set(value) {
            value?.let {
                put("post", it)
            }
        }

    // Username of the creator, stored on the comment itself
    var username: String?
        get() = getString("username")
        set(value) {
            value?.let {
                put("username", it)
            }
        }

    // Content of the post this comment is on
    var postContent: String?
        get() = getString("postContent")
        set(value) {
            value?.let {
                put("postContent", it)
            }
        }

    var badgeString: String?
        get() = getString("badgeString")
        set(value) {
            value?.let {
                put("badgeString", it)
            }
        }

    var video: ParseFile?
        get() = getParseFile("video")
        set(value) {
            value?.let {
                put("video", it)
            }
        }

    var videoViewers: MutableList<String?>?
        get() = get("videoViewers") as? MutableList<String?>
        set(value) {
            value?.let {
                put("videoViewers", it)
            }
        }

    /**
     * getInt yields 0 for a missing key, so this reads as 0 rather than null.
     */
    var videoViews: Int?
        get() = getInt("videoViews")
        set(value) {
            value?.let {
                put("videoViews", it)
            }
        }

    /**
     * getBoolean yields false for a missing key, so this reads as false rather than null.
     */
    var swiftVersion: Boolean?
        get() = getBoolean("swiftVersion")
        set(value) {
            value?.let {
                put("swiftVersion", it)
            }
        }

    var firstSave: Boolean?
        get() = getBoolean("firstSave")
        set(value) {
            value?.let {
                put("firstSave", it)
            }
        }

    var likeCount: Int?
        get() = getInt("likeCount")
        set(value) {
            value?.let {
                put("likeCount", it)
            }
        }

    var tempHidden: Boolean?
        get() = getBoolean("tempHidden")
        set(value) {
            value?.let {
                put("tempHidden", it)
            }
        }

    var loveThisSenderIds: MutableList<String?>?
        get() = get("loveThisSenderIds") as? MutableList<String?>
        set(value) {
            value?.let {
                put("loveThisSenderIds", it)
            }
        }

    var neverAloneSenderIds: MutableList<String?>?
        get() = get("neverAloneSenderIds") as? MutableList<String?>
        set(value) {
            value?.let {
                put("neverAloneSenderIds", it)
            }
        }

    var wiseWordsSenderIds: MutableList<String?>?
        get() = get("wiseWordsSenderIds") as? MutableList<String?>
        set(value) {
            value?.let {
                put("wiseWordsSenderIds", it)
            }
        }

    var inspirationalSenderIds: MutableList<String?>?
        get() = get("inspirationalSenderIds") as? MutableList<String?>
        set(value) {
            value?.let {
                put("inspirationalSenderIds", it)
            }
        }

    var stayStrongSenderIds: MutableList<String?>?
        get() = get("stayStrongSenderIds") as? MutableList<String?>
        set(value) {
            value?.let {
                put("stayStrongSenderIds", it)
            }
        }

    var commentRepliedTo: Comment?
        get() = getParseObject("commentRepliedTo") as? Comment
        set(value) {
            value?.let {
                put("commentRepliedTo", it)
            }
        }

    /**
     * createComment writes 0 for a top-level comment and 1 for a reply.
     */
    var replyDepth: Int?
        get() = getInt("replyDepth")
        set(value) {
            value?.let {
                put("replyDepth", it)
            }
        }

}
