/*
 * Wraps a Notion page from the unlocks database and reads its instructions, resource URL, related
 * journey ids and short description once, at construction. The tag helpers sort the resource by
 * kind, and toDict flattens the fields into a map with no nulls. Comments are keyed on the
 * resource URL rather than the page id, so pages that share a URL share one thread.
 */
package com.mibenia.composetemplate.model.Notion.Page.Unlocks

import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.Comment.createComment
import com.mibenia.composetemplate.model.Notion.Database.NotionDatabase
import com.mibenia.composetemplate.model.Notion.Page.NotionPage
import com.mibenia.composetemplate.model.Notion.Page.PageViewModel
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.view.ui.Notion.Components.Video.VideoViewModel
import com.parse.ParseQuery
import org.jraf.klibnotion.model.page.Page
import org.jraf.klibnotion.model.property.value.UrlPropertyValue

class NotionUnlockModel(page: Page) : NotionPage(page) {
    companion object {
        /**
         * These maps live in the companion object, so every instance shares them.
         */
        val vms = mutableMapOf<String, PageViewModel.Type.UnlockViewModel>()
        val videoVMs = mutableMapOf<String, VideoViewModel>()
        val databaseType: NotionDatabase.DatabaseType = NotionDatabase.DatabaseType.Unlocks
    }

    /**
     * Each property is looked up by its exact Notion name, and a null lookup leaves the field
     * null.
     */
    val instructions = getRichText("Instructions")?.value
    val resourceUrl: UrlPropertyValue? = getUrl("ResourceUrl")
    val relatedJourneys = (getRelation("RelatedJourneys")?.value as List<String>?)
    val shortDescription = getRichText("ShortDescription")?.value

    init {
        SafePrint("UnlockModel created")
        // Debug output of the raw "ResourceUrl" property value
        propertyValues.firstOrNull { it.name == "ResourceUrl" }?.also { SafePrint(it as UrlPropertyValue) }
    }


    fun containsInstructions(): Boolean = instructions != null

    fun isZoomMeeting(): Boolean = this.tagContains("zoom")
    fun isYoutube(): Boolean = this.tagContains("youtube")
    fun isWeb(): Boolean = this.tagContains("web")

    /**
     * Every null becomes an empty string or an empty list so the map can be typed Any. For
     * example, a page with no ShortDescription yields "shortDescription" to "". The journey list
     * is copied into a new mutable list.
     */
    fun toDict(): Map<String, Any> {
        return mutableMapOf<String, Any>(
            "id" to (id ?: ""),
            "instructions" to (instructions?.plainText ?: ""),
            "resourceUrl" to (resourceUrl?.value ?: ""),
            "relatedJourneys" to (relatedJourneys?.toMutableList() ?: listOf<String>()),
            "shortDescription" to (shortDescription?.plainText ?: "")
        )
    }


    /**
     * Pages without a resource URL all query under the literal "NA", the same key that sendComment
     * writes.
     */
    fun commentQuery(): ParseQuery<Comment> = ParseQuery.getQuery(Comment::class.java).let { commentQuery ->
        commentQuery.whereEqualTo("videoURL", resourceUrl?.value ?: "NA")
        commentQuery.include("user")
        commentQuery.include("likers")
        commentQuery.include("badges")
        commentQuery.include("user")
        commentQuery
    }

    /**
     * A null result from createComment never reaches callback.
     */
    fun sendComment(content: String, onError: (Exception) -> Unit, callback: (Comment) -> Unit) {
        Comment.createComment(content, null, resourceUrl?.value ?: "NA", onError = onError) {
            it?.let(callback)
        }
    }
}
