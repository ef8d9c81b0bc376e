/*
 * Post is a Parse object stored under the "post" class, with typed properties over its fields and
 * one shared view model per objectId. A view model is built lazily under a companion mutex, cached
 * in a map keyed by objectId, and handed to callers on the main thread by safeGetViewModel. When a
 * view model is already cached, it is re-pointed at the calling instance and re-initialized before
 * the callback runs. Most setters skip null, so a field can't be cleared through them. setRead
 * records the current user's read time in lastRead and saves the post in the background.
 */
package com.mibenia.composetemplate.model.Post

import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.Group.Group
import com.mibenia.composetemplate.model.Post.ViewModel.PostViewModel
import com.mibenia.composetemplate.model.SafeInitializeVM
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.viewmodel.ParseObjectViewModel
import com.parse.ParseClassName
import com.parse.ParseFile
import com.parse.ParseObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.Date

@ParseClassName("post")
class Post : ParseObject(), SafeInitializeVM, DeepLinkable {
    /**
     * Launches run on this scope. The SupervisorJob keeps one failed launch from cancelling the
     * others. The scope lives with this Post instance.
     */
    private val viewModelScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    companion object {
        // View models cached per post objectId
        var vms = mutableMapOf<String, PostViewModel>()
        // Serializes the check and insert into vms, so concurrent calls for the same objectId
        // share one PostViewModel.
        val mutex = Mutex()
    }

    /**
     * Returns the cached view model for objectId, or creates one bound to this instance and stores
     * it. The instance that creates it becomes its initial data.
     */
    suspend fun protectedViewModel(): PostViewModel {
        mutex.withLock {
            return vms[objectId] ?: PostViewModel(this@Post).apply { vms[this@Post.objectId] = this }
        }
    }

    fun safeGetViewModel(callback: (PostViewModel) -> Unit) {
        // This check runs outside the lock and only picks a branch. Both branches still go through
        // protectedViewModel. If two calls race, a fresh view model may also take the rebind path.
        if (vms[objectId] == null) {
            viewModelScope.launch(Dispatchers.Default) {
                val vm = protectedViewModel()
                withContext(Dispatchers.Main) {
                    callback(vm)
                }
            }
        } else {
            viewModelScope.launch(Dispatchers.Default) {
                val vm = protectedViewModel()
                withContext(Dispatchers.Main){
                    // Data must be set before initializeWithAllKeysForSafeObjects so the keys are
                    // read from this instance. For example, if a post is re-fetched as a new Post
                    // object with the same objectId, the cached view model switches to the new
                    // object and reloads from it.
                    vm.data = this@Post
                    vm.initializeWithAllKeysForSafeObjects()
                    callback(vm)
                }
            }
        }
    }

    /**
     * The view model is obtained and, if cached, refreshed, but it is not passed on. The callback
     * only signals completion on the main thread.
     */
    override fun initializeVM(callback: () -> Unit)   {
        safeGetViewModel {
            callback()
        }
    }

    /**
     * The cast to VM is unchecked because of erasure. A caller asking for anything other than
     * PostViewModel fails where the result is used, not here.
     */
    override suspend fun <T : ParseObject, VM : ParseObjectViewModel<T>> getViewModel(): VM {
        return protectedViewModel() as VM
    }

    override var data: ParseObject = this
    var channel
        get() = getParseObject("channel") as? Group
        set(value) {
            // Assigning null is ignored and leaves the stored value in place. The setters below
            // follow the same rule, except viewCount.
            if (value != null) {
                put("channel", value)
            }
        }
    var channelId
        get() = getString("channelId")
        set(value) {
            if (value != null) {
                put("channelId", value)
            }
        }
    var comments
        get() = get("comments") as MutableList<String>?
        set(value) {
            if (value != null) {
                put("comments", value)
            }
        }
    var fullComment
        get() = get("fullComment") as MutableList<Comment>?
        set(value) {
            if (value != null) {
                put("fullComment", value)
            }
        }
    var aspectRatio: Double?
        get() = getDouble("aspectRatio")
        set(value) {
            if (value != null) {
                put("aspectRatio", value)
            }
        }
    /**
     * For objectId "abc" this yields "post/abc".
     */
    override fun deepLink() : String {
        return "post/${objectId}"
    }

    final fun setRead() {
        // Does nothing when there is no current user or that user has no objectId.
        User.current()?.objectId?.let {
            // The map is keyed by user objectId, so repeated calls overwrite that user's earlier
            // time. It is reassigned through the setter so the change goes through put.
            var lr = lastRead ?: mutableMapOf<String, Date>()
            lr[it] = Date()
            lastRead = lr
            saveInBackground {
                // The error is null on success, so a successful save prints "null" here.
                SafePrint("saved last read: error: ${it?.localizedMessage}")
                SafePrint(lastRead)
            }
        }
    }
    var tempHidden: Boolean?
        get() = getBoolean("tempHidden")
        set(value) {
            if (value != null) {
                put("tempHidden", value)
            }
        }
    var image
        get() = getParseFile("image")
        set(value) {
            if (value != null) {
                put("image", value)
            }
        }
    var medium_image
        get() = getParseFile("medium_image")
        set(value) {
            if (value != null) {
                put("medium_image", value)
            }
        }
    var creator
        get() = getString("creator")
        set(value) {
            if (value != null) {
                put("creator", value)
            }
        }
    var lastCommentDate
        get() = getDate("lastCommentDate")
        set(value) {
            if (value != null) {
                put("lastCommentDate", value)
            }
        }
    var viewCount
        get() = getInt("viewCount")
        set(value) {
            // Unlike the other setters, this one always writes.
            put("viewCount", value)
        }
    var username
        get() = getString("username")
        set(value) {
            if (value != null) {
                put("username", value)
            }
        }
    var content
        get() = getString("content")
        set(value) {
            if (value != null) {
                put("content", value)
            }
        }
    var notify: List<String>?
        get() = getList<String>("notify")
        set(value: List<String>?) {
            if (value != null) {
                put("notify", value)
            }
        }
    var lastRead: MutableMap<String, Date>?
        get() = getMap<Date>("lastRead") ?: mutableMapOf()
        set(value) {
            if (value != null) {
                put("lastRead", value)
            }
        }
    var notificationUsername
        get() = getString("notificationUsername")
        set(value) {
            if (value != null) {
                put("notificationUsername", value)
            }
        }
    var notificationContent
        get() = getString("notificationContent")
        set(value) {
            if (value != null) {
                put("notificationContent", value)
            }
        }
    var notificationProfilePic
        get() = getString("notificationProfilePic")
        set(value) {
            if (value != null) {
                put("notificationProfilePic", value)
            }
        }
    /**
     * A plain field, not stored in Parse and not saved with the post.
     */
    var localFirstComment: Comment? = null
    var firstComment
        get() = getParseObject("firstComment") as Comment?
        set(value: Comment?) {
            if (value != null) {
                put("firstComment", value)
            }
        }
    /**
     * A plain field kept separately from the stored commentCount and never saved.
     */
    var localCommentCount: Int? = null
    var commentCount: Int?
        get() = getInt("commentCount")
        set(value) {
            if (value != null) {
                put("commentCount", value)
            }
        }
    var notifyReact
        get() = get("notifyReact") as MutableList<User>?
        set(value) {
            if (value != null) {
                put("notifyReact", value)
            }
        }
    var poster
        get() = getParseUser("poster") as User?
        set(value) {
            if (value != null) {
                put("poster", value)
            }
        }
}
