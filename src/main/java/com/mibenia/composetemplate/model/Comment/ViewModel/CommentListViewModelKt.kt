/*
 * Returns the comments in thread order, each comment followed by its replies, while holding the
 * view model's mutex; runBlocking blocks the caller until the lock is taken and the work is done.
 * Comments are bucketed by reply depth, then by the objectId of the comment replied to, and each
 * depth's groups are inserted in turn right after their parent.
 */
@file:JvmName("CommentListViewModelKt")

package com.mibenia.composetemplate.model.Comment.ViewModel

import com.mibenia.composetemplate.model.Comment.Comment
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.withLock
import kotlin.math.max

fun CommentListViewModel.sortedList(): List<Comment> {
    return runBlocking {
        this@sortedList.mutex.withLock {
            var items = mutableMapOf<Int, MutableMap<String?, MutableList<Comment>>>()
            var maxDepth = 0

            this@sortedList.list.forEach { comment ->
                val depth = comment.replyDepth ?: 0
                maxDepth = max(maxDepth, depth)
                // Depth-0 comments get a null parent key even if commentRepliedTo is set, so they
                // all land in items[0][null]; replies are keyed by the objectId of
                // commentRepliedTo.
                val parent = depth
                    .takeIf { it != 0 }
                    .let { depth ->
                        comment.commentRepliedTo
                            .takeIf { depth != null }
                            .let {
                                it?.objectId
                            }
                    }
                items[depth] = (items[depth] ?: mutableMapOf()).also { itemsAtDepth ->
                    val key = parent
                    itemsAtDepth[key] = (itemsAtDepth[key] ?: mutableListOf()).also {
                        it.add(comment)
                    }
                }
            }

            var roots = items[0]?.get(null) ?: mutableListOf()
            var flattenedList = mutableListOf<Comment>()
            flattenedList.addAll(roots)

            // Insert each group of replies directly after the comment it replies to
            (1..maxDepth).forEach { depth ->
                items[depth]?.entries?.forEach { (parentObjectId, children) ->
                    val insertAt = flattenedList
                        .indexOfFirst { comment -> comment.objectId == parentObjectId }
                        .takeIf { it != -1 }
                    // Groups whose parent is not yet in the list are skipped. For root A, reply B
                    // to A and reply C to B, depth 1 gives [A, B] and depth 2 gives [A, B, C].
                    insertAt?.let { index ->
                        flattenedList.addAll(index + 1, children)
                    }
                }
            }

            flattenedList
        }
    }
}
