/*
 * Builds an unlock page from a Parse object and reads its fields under the same names as the
 * Notion variant, so both expose the same helpers and the same toDict keys. A view-model cache in
 * the companion object, keyed by page id, is shared by all instances. Comments are read and
 * written against the resource URL, with "NA" used when there is none.
 */
package com.mibenia.composetemplate.model.Notion.Page.Unlocks

import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.Comment.createComment
import com.mibenia.composetemplate.model.Notion.Database.NotionDatabase
import com.mibenia.composetemplate.model.Notion.Page.PageViewModel
import com.mibenia.composetemplate.model.Notion.Page.ParseNotionPage
import com.mibenia.composetemplate.view.ui.Notion.Components.Video.VideoViewModel
import com.parse.ParseObject
import com.parse.ParseQuery

class UnlockModel(parseObject: ParseObject) : ParseNotionPage(parseObject) {
    companion object {
        val vms = mutableMapOf<String, PageViewModel.Type.UnlockViewModel>()
        val videoVMs = mutableMapOf<String, VideoViewModel>()
        val databaseType: NotionDatabase.DatabaseType = NotionDatabase.DatabaseType.Unlocks
    }

     /**
      * Fields are copied once, at construction, so later changes to the Parse object are not
      * reflected here.
      */
     val instructions: String? = parseObject.getString("Instructions")
     val resourceUrl: String? = parseObject.getString("ResourceUrl")
     val relatedJourneys = parseObject.getList<String>("RelatedJourneys")
     val shortDescription = parseObject.getString("ShortDescription")

    init {
        println("the icon for the unlockmodel is $icon")
    }

    fun containsInstructions(): Boolean {
        return instructions != null
    }

    fun isZoomMeeting(): Boolean = this.tagContains("zoom")
    fun isYoutube(): Boolean = this.tagContains("youtube")
    fun isWeb(): Boolean = this.tagContains("web")

    /**
     * Nulls are replaced by "" or an empty list, so a record with only an id yields that id plus
     * four empty values.
     */
    fun toDict(): Map<String, Any> {
        return mutableMapOf<String, Any>(
            "id" to (id ?: ""),
            "instructions" to (instructions ?: ""),
            "resourceUrl" to (resourceUrl ?: ""),
            "relatedJourneys" to (relatedJourneys ?: listOf<String>()),
            "shortDescription" to (shortDescription ?: "")
        )
    }

    // One view model per page id, created on first use
    fun viewModel(): PageViewModel.Type.UnlockViewModel {
        // Because the cache is static, a later UnlockModel with an id already seen gets the view
        // model built for the earlier instance, not one wrapping this object.
        return vms[this.id] ?: PageViewModel.Type.UnlockViewModel(this).also { vms[this.id] = it }
    }


    /**
     * Fetches comments whose videoURL equals the resource URL and includes the user, likers and
     * badges pointers so they come back with each comment.
     */
    fun commentQuery(): ParseQuery<Comment> = ParseQuery.getQuery(Comment::class.java).let { commentQuery ->
        commentQuery.whereEqualTo("videoURL", resourceUrl ?: "NA")
        commentQuery.include("user")
        commentQuery.include("likers")
        commentQuery.include("badges")
        commentQuery.include("user")
        commentQuery
    }

    /**
     * Uses the same URL-or-"NA" key as commentQuery, and callback fires only when the created
     * comment is non-null.
     */
    fun sendComment(content: String, onError: (Exception) -> Unit, callback: (Comment) -> Unit) {
        Comment.createComment(content, null, resourceUrl ?: "NA", onError = onError) {
            it?.let(callback)
        }
    }
}
