/*
 * Runs against a live Parse server: a freshly signed-up user saves a comment, an EditComment
 * action on it must end with sent true, then the same action on an id the server does not hold
 * must end with sent false. editAction builds each action around a new modal view model and
 * NavController, and each case waits for showLoadingIndicator to turn false before reading sent.
 */
package com.mibenia.composetemplate.view.ui.components.User.UserActions

import android.content.Context
import androidx.navigation.NavController
import androidx.test.core.app.ApplicationProvider
import com.mibenia.composetemplate.idleUntil
import com.mibenia.composetemplate.initParse
import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.Comment.ViewModel.CommentViewModel
import com.mibenia.composetemplate.signUpFreshUser
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.parse.ParseObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The user-actions sheet shows its success message only for an action the server carried out. */
@RunWith(RobolectricTestRunner::class)
class UserActionViewModelTest {
    /**
     * A fresh action per case keeps the first edit's sent and textField state out of the second
     * case.
     */
    private fun editAction(comment: Comment): UserActionViewModel<CommentViewModel> {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val modal = ModalViewModel.UserActionsModalViewModel(NavController(context), CommentViewModel(comment))
        return UserActionViewModel(UserActionViewModel.CellType.EditComment, modal, context)
    }

    @Test
    fun editIsReportedSentOnlyWhenSaved() {
        initParse()
        val author = signUpFreshUser()
        val comment = Comment().apply { content = "first"; user = author }
        comment.save()

        val saved = editAction(comment).apply { textField.value = "edited"; editComment() }
        idleUntil("edit saved", 20_000) { !saved.showLoadingIndicator }
        assertTrue(saved.sent)

        // createWithoutData makes a local pointer holding only this id and fetches nothing, so the
        // failure can only come from the server's answer to the edit.
        val gone = editAction(ParseObject.createWithoutData(Comment::class.java, "noSuchComment"))
        gone.textField.value = "edited"
        gone.editComment()
        idleUntil("edit refused", 20_000) { !gone.showLoadingIndicator }
        assertFalse(gone.sent)
    }
}
