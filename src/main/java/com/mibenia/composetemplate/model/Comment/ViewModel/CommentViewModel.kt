/*
 * Wraps a Comment object in Compose observable state for the UI. Each field is first seeded from
 * current() and is copied again from data once the base ParseObjectViewModel signals the load
 * through onObjectLoaded. Five BadgeListViewModel instances query the senders of each badge type
 * for this comment. onCommentCellAppear passes the cell's appearance on to the base class's
 * onAppear.
 */
package com.mibenia.composetemplate.model.Comment.ViewModel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.model.Badge.BadgeListViewModel
import com.mibenia.composetemplate.model.Badge.BadgeType
import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.Query.BadgeQueryType
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.viewmodel.ParseObjectViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CommentViewModel(comment: Comment) : ParseObjectViewModel<Comment>(comment) {

    // MARK: - Public Properties

    // The loaded object, or null when it has no fields yet and is not the current user's
    private fun current(): Comment? {
        // Returns null only when both conditions hold: the objectId differs from the current
        // user's objectId, and the key set is null or empty. For example, a comment pointer with
        // no fetched keys yields null. Every state seeded below then starts as null, or as 0 for
        // the counts.
        return if (data?.objectId != User.current()?.objectId && data?.keySet().isNullOrEmpty()) null else data
    }

    var content by mutableStateOf(current()?.content)
    var creator by mutableStateOf(current()?.creator)
    var username by mutableStateOf(current()?.username)
    var user by mutableStateOf(current()?.user)
    var parent by mutableStateOf(current()?.parent)
    /**
     * Null entries are dropped before the list is stored.
     */
    var likers: List<User>? by mutableStateOf(current()?.likers?.filterNotNull()?.toMutableList())
    var badges by mutableStateOf(current()?.badges)
    var notify by mutableStateOf(current()?.notify)
    var badgeSlugs by mutableStateOf(current()?.badgeSlugs)
    var post by mutableStateOf(current()?.post)
    var postContent by mutableStateOf(current()?.postContent)
    var badgeString by mutableStateOf(current()?.badgeString)
    var video by mutableStateOf(current()?.video)
    var videoViewers by mutableStateOf(current()?.videoViewers)
    var likeCount by mutableStateOf(current()?.likeCount ?: 0)

    // Badge ViewModels
    var loveThis = BadgeListViewModel(BadgeQueryType.BadgeSender(data, BadgeType(BadgeType.type.loveThis)))
    /**
     * These query objects capture data as it is at construction, and onObjectLoaded does not
     * rebuild them.
     */
    var neverAlone = BadgeListViewModel(BadgeQueryType.BadgeSender(data, BadgeType(BadgeType.type.neverAlone)))
    var wiseWords = BadgeListViewModel(BadgeQueryType.BadgeSender(data, BadgeType(BadgeType.type.wiseWords)))
    var inspirational = BadgeListViewModel(BadgeQueryType.BadgeSender(data, BadgeType(BadgeType.type.inspirational)))
    var stayStrong = BadgeListViewModel(BadgeQueryType.BadgeSender(data, BadgeType(BadgeType.type.stayStrong)))

    // Badge sender IDs
    var loveThisSenderIds by mutableStateOf(current()?.loveThisSenderIds)
    var neverAloneSenderIds by mutableStateOf(current()?.neverAloneSenderIds)
    var wiseWordsSenderIds by mutableStateOf(current()?.wiseWordsSenderIds)
    var inspirationalSenderIds by mutableStateOf(current()?.inspirationalSenderIds)
    var stayStrongSenderIds by mutableStateOf(current()?.stayStrongSenderIds)

    // Reply relationships
    var commentRepliedTo by mutableStateOf(current()?.commentRepliedTo)
    /**
     * A missing depth is treated as 0.
     */
    var replyDepth by mutableStateOf(current()?.replyDepth ?: 0)

    /**
     * Runs super first, then copies every field from data into the state on the main dispatcher.
     * This writes the Compose state on the UI thread, so recomposition picks up the loaded values.
     * Null counts fall back to 0, as in the initial seeding.
     */
    override fun onObjectLoaded() {
        super.onObjectLoaded()

        viewModelScope.launch(Dispatchers.Main) {
            content = data.content
            creator = data.creator
            username = data.username
            user = data.user
            parent = data.parent
            likers = data.likers?.filterNotNull()
            badges = data.badges
            notify = data.notify
            badgeSlugs = data.badgeSlugs
            post = data.post
            postContent = data.postContent
            badgeString = data.badgeString
            video = data.video
            videoViewers = data.videoViewers
            likeCount = data.likeCount ?: 0
            loveThisSenderIds = data.loveThisSenderIds
            neverAloneSenderIds = data.neverAloneSenderIds
            wiseWordsSenderIds = data.wiseWordsSenderIds
            inspirationalSenderIds = data.inspirationalSenderIds
            stayStrongSenderIds = data.stayStrongSenderIds
            commentRepliedTo = data.commentRepliedTo
            replyDepth = data.replyDepth ?: 0
        }
    }

    // MARK: - Public Methods

    fun onCommentCellAppear() {
        onAppear()
    }
}
