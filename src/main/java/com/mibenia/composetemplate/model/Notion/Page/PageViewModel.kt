/*
 * PageViewModel holds one Notion-backed page and the KClass it loads defaults by, and
 * fetchDefaultPage fills defaultPage in the view model's scope. The sealed Type family ties page
 * kinds to their view models. UnlockViewModel also owns a comment list for its unlock and a
 * comment form whose send callback adds a sent comment straight into that list.
 */
package com.mibenia.composetemplate.model.Notion.Page

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.mibenia.composetemplate.model.Comment.ViewModel.CommentListViewModel
import com.mibenia.composetemplate.model.Notion.Page.PostImageGallery.DeprecatedPostImageGallery
import com.mibenia.composetemplate.model.Notion.Page.Skeleton.SkeletonModel
import com.mibenia.composetemplate.model.Notion.Page.Skeleton.ViewModel.SkeletonViewModel
import com.mibenia.composetemplate.model.Notion.Page.Unlocks.UnlockModel
import com.mibenia.composetemplate.model.Query.CommentQueryType
import com.mibenia.composetemplate.view.ui.addUnique
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.CommentFormViewModel

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.reflect.KClass

/** ViewModel for a [ParseNotionPage] object. */
open class PageViewModel<T : ParseNotionPage>(
    val page: T,
    private val clazz: KClass<out T>,
) : ViewModel() {

    companion object

    /**
     * Type subclasses pass the runtime class of the given page object as clazz, so the
     * default-page lookup follows the actual page subtype.
     */
    sealed class Type<T : ParseNotionPage>(objectType: T) :
        PageViewModel<T>(page = objectType, clazz = objectType::class) {
        class SkeletonViewModelImpl(obj: SkeletonModel) : SkeletonViewModel(obj)
        class PostImageViewModel(obj: DeprecatedPostImageGallery) :
            com.mibenia.composetemplate.model.Notion.Page.PostImageGallery.ViewModel.PostImageViewModel(obj)

        class UnlockViewModel(obj: UnlockModel) : PageViewModel<UnlockModel>(obj, UnlockModel::class) {
            val commentViewModel = CommentListViewModel(query = CommentQueryType.CommentsForUnlock(obj))
            val commentKeyboardViewModel = CommentFormViewModel(content = CommentFormViewModel.UnlockContent(obj)).apply {
                // A sent comment joins the list at once, as on the post screen, not only when the live query brings it.
                onCommentSent = { comment -> comment?.let { commentViewModel.list.addUnique(listOf(it), viewModel = commentViewModel) } }
            }
        }
    }

    /**
     * Holds null until a fetchDefaultPage launch completes, and stays null if it is never called.
     */
    private val _defaultPage = MutableStateFlow<T?>(null)
    val defaultPage: StateFlow<T?> = _defaultPage

    /** Loads the default page for the DatabaseType of this page's class */
    fun fetchDefaultPage() {
        viewModelScope.launch {
            // getDefaultPage maps clazz to a database type and looks up that database's default
            // page id in Parse. If no object matches, the result wraps a new "NotionPage"
            // ParseObject rather than null.
            _defaultPage.value = ParseNotionPage.getDefaultPage(clazz)
        }
    }
}
