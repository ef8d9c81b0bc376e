/*
 * Drives a one-field comment form whose target is either a post or an unlock, chosen by the
 * Content subtype passed in. The keyboard's send action calls onNext, which checks that the field
 * is valid and dispatches to the matching sendComment overload. Both overloads share the isLoading
 * flag as a guard, so a second send while one is in flight is dropped. Both report the result to
 * AppViewModel.shared and to the optional onCommentSent callback, passing null on error. After a
 * successful post comment, the post path also clears the reply target, refreshes notifications and
 * starts a background post update.
 */
package com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.Notion.Page.Unlocks.UnlockModel
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.ViewModel.NotificationsViewModel
import com.mibenia.composetemplate.model.Post.saveComment
import com.mibenia.composetemplate.model.Post.updatePostFromComment
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.view.ui.addUnique
import com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels.CommentKeyboardViewModel
import com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels.KeyboardViewModel
import com.mibenia.composetemplate.viewmodel.AppViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CommentFormViewModel(val content : Content) : FormViewModel() {

    /**
     * Open base so sendComment can branch on its two subclasses; a plain Content instance matches
     * neither branch and sends nothing.
     */
    open class Content
    class PostContent(val post: Post) : Content()
    class UnlockContent(val unlock: UnlockModel) : Content()

    /**
     * Set by the caller after construction; receives the saved comment on success or null on
     * failure.
     */
    var onCommentSent : ((comment : Comment?) -> Unit)? = null
    val keyboardViewModel = CommentKeyboardViewModel()
    private val isLoading = mutableStateOf(false)
    /**
     * Comment being replied to; it is passed to saveComment on the post path and reset to null
     * after a successful post comment.
     */
    var replyingComment = mutableStateOf<Comment?>(null)

    /**
     * The comment keyboard is the form's only field, so validity and text come from it alone.
     */
    override var fields: SnapshotStateList<KeyboardViewModel> = mutableStateListOf(keyboardViewModel)

    init {

        // Routes the keyboard send key through onNext, so every submit goes through the validity
        // check.
        keyboardViewModel.sendAction = {
            onNext()
        }
    }

    /**
     * Returns the same MutableState object, so callers can both observe and write it.
     */
    fun isLoading() : MutableState<Boolean> {
        return isLoading
    }

    fun onNext() {
        SafePrint("running on next in viewmodel")


        if (keyboardViewModel.isValid()) {
           sendComment()
        }
    }

    private fun sendComment() {
        when (content) {
            is PostContent -> sendComment(content.post)
            is UnlockContent -> sendComment(content.unlock)
        }
    }

    private fun sendComment(unlock: UnlockModel) {
        // Drops the call while a send is in progress, which prevents duplicate comments from
        // repeated taps.
        if (isLoading.value) return

        isLoading.value = true

        // The text is read at call time and cleared only on success, so on error the typed text
        // stays in the field for a retry.
        unlock.sendComment(keyboardViewModel.text.value, { error ->
            isLoading.value = false

            AppViewModel.shared.onCommentError()
            onCommentSent?.invoke(null)
        }, { comment ->
            keyboardViewModel.text.value = ""
            isLoading.value = false
            AppViewModel.shared.onCommentSent(comment)

            onCommentSent?.invoke(comment)
        })
    }

    private fun sendComment(post: Post) {
        if (isLoading.value) {
            SafePrint("#sendComment: Already loading, returning early")
            return
        }

        SafePrint("#sendComment: Starting to send comment")
        isLoading.value = true

        // The same guard-then-flag order as the unlock path; isLoading is reset in both callbacks
        // before any listener is notified.
        post.saveComment(
            keyboardViewModel.text.value,
            replyingComment.value,
            
            onError = { error ->
                SafePrint("#sendComment: Error occurred while sending comment")
                isLoading.value = false
                AppViewModel.shared.onCommentError()
                onCommentSent?.invoke(null)
            },
            callback = { comment ->
                SafePrint("#sendComment: Comment sent successfully")
                isLoading.value = false
                keyboardViewModel.text.value = ""
                replyingComment.value = null
                
                // Update AppViewModel and notifications
                AppViewModel.shared.onCommentSent(comment)
                NotificationsViewModel.shared.list.addUnique(listOf(post), viewModel = NotificationsViewModel.shared)
                onCommentSent?.invoke(comment)

                // Update post for comment in background
                viewModelScope.launch(Dispatchers.IO) {
                    // Runs on the IO dispatcher inside viewModelScope after listeners were already
                    // told of success; its outcome is only logged and does not touch isLoading or
                    // onCommentSent.
                    post.updatePostFromComment(comment) { e ->
                        if (e == null) {
                            println("#createComment: Post updated successfully with comment")
                        } else {
                            println("#createComment: Error updating post with comment: ${e.localizedMessage}")
                        }
                    }
                }
            }
        )
    }
}
