package com.mibenia.composetemplate.model.Notion.Page

import com.mibenia.composetemplate.model.Notion.Database.NotionDatabase.DatabaseType
import com.mibenia.composetemplate.model.Notion.Notion
import com.mibenia.composetemplate.model.Notion.Page.PostImageGallery.DeprecatedPostImageGallery
import com.mibenia.composetemplate.model.Notion.Page.Unlocks.UnlockModel
import com.parse.ParseObject
import com.parse.ParseQuery

import kotlin.reflect.KClass

/** Generic class for instantiating Notion pages. */
open class ParseNotionPage(
    val parseObject: ParseObject
) {
    companion object {
        val databaseType: DatabaseType = DatabaseType.Skeleton
        fun databaseForType(
            clazz: KClass<out ParseNotionPage>,
        ): DatabaseType = when (clazz) {
            // The match is on the exact class, so a subclass of UnlockModel or
            // DeprecatedPostImageGallery falls through to Skeleton.
            ParseNotionPage::class -> DatabaseType.Skeleton
            UnlockModel::class -> DatabaseType.Unlocks
            DeprecatedPostImageGallery::class -> DatabaseType.ImageGallery
            else -> DatabaseType.Skeleton
        }

        /** Gets the default page for a given subtype of ParseNotionPage */
        suspend fun <T : ParseNotionPage> getDefaultPage(clazz: KClass<T>): T {
            // Any class not listed in databaseForType uses the Skeleton database's default page
            // id.
            val database = databaseForType(clazz)
            val parseObject = getWithId(
                id = database.defaultPageId,
                databaseID = database.id
            ) ?: return clazz.constructors.first().call(ParseObject("NotionPage"))
            // Only the first declared constructor is called, with one ParseObject, so each
            // subtype's first constructor must take exactly that.
            return clazz.constructors.first().call(parseObject)
        }

        /**
         * Retrieves a ParseObject for the Notion page with the given notionId.
         *
         * @param id The notion id of the target page.
         * @param databaseID The ID of the database to which a ParseObject built from Notion should be assigned.
         * @param checkNotionFirst Whether to load the page from Notion instead of querying Parse.
         * @return The ParseObject for the specified page, or null if Notion has no such page.
         */
        suspend fun getWithId(id: String, databaseID: String, checkNotionFirst: Boolean = false): ParseObject? =
            if (!checkNotionFirst) ParseQuery<ParseObject>("NotionPage").apply {
                // Stored notionIds have no dashes, so they are stripped before matching;
                // "ab-cd-12" is queried as "abcd12".
                whereEqualTo("notionId", id.replace("-", ""))
                println("RETURNING PARSE OBJECT for notion id: $id")
            }.find().firstOrNull() else Notion.shared.pages.getPage(id = id)?.let { page ->
                NotionPage(page).convertToParseObject(databaseID)
            }
    }

    // Object data that will be used by all Notion pages
    val archived = parseObject.getBoolean("archived")
    val cover = parseObject.getString("cover")
    val created = parseObject.getDate("created")
    val icon = parseObject.getString("icon")
    /**
     * An empty string stands in for a missing notionId, so id is never null.
     */
    val id = parseObject.getString("notionId") ?: ""
    val lastEdited = parseObject.getDate("lastEdited")
    val parent = parseObject.getString("parent")
    val url = parseObject.getString("url")
    val title = parseObject.getString("TitleLabel")
    val name = parseObject.getString("Name")
    /**
     * A value that is not a List gives null, and tagContains then returns false; element types are
     * not checked.
     */
    val tags = parseObject.get("Tags") as? List<String>
    val bodyCodingName = parseObject.getString("BodyCodingName")
    val imageUrl = parseObject.getString("ImageUrl")
    val buttonName = parseObject.getString("ButtonName")
    val googleAuthProvided = parseObject.getBoolean("googleAuthProvided")

    /** Returns if the page object's tags list includes a given tag */
    fun tagContains(tag: String): Boolean {
        println("CHECKING TAGS FOR STRING = $tag: $tags")
        return tags?.contains(tag) ?: false
    }

    /** The title, or an empty string when it is unset */
    fun getTitleLabelString() = title ?: ""
}
