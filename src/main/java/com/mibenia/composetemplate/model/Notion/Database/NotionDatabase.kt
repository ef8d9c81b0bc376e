/*
 * Describes the Notion databases the app reads and fetches their pages in two ways: straight from
 * the Notion API through the shared Notion client, or from Parse "NotionPage" objects tagged with
 * a database id. Each DatabaseType pairs a Notion database id with a default page id. query passes
 * a NotionDatabaseQuery's filter, sort and pagination to Notion unchanged. parseQuery uses the
 * query's subtype only to choose Parse constraints, then uses the DatabaseType to choose which
 * model class wraps each returned ParseObject. Both rethrow any failure as an Exception naming the
 * type and query, with the original error as its cause.
 */
package com.mibenia.composetemplate.model.Notion.Database

import com.mibenia.composetemplate.AppConfig.DEFAULT_SKELETON_ID
import com.mibenia.composetemplate.model.Notion.Notion
import com.mibenia.composetemplate.model.Notion.Page.Insurer.Insurer
import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.model.Notion.Page.ParseNotionPage
import com.mibenia.composetemplate.model.Notion.Page.PostImageGallery.DeprecatedPostImageGallery
import com.mibenia.composetemplate.model.Notion.Page.Providers.DeprecatedProviderNotionModel
import com.mibenia.composetemplate.model.Notion.Page.Qualifier.QualifierModel
import com.mibenia.composetemplate.model.Notion.Page.Skeleton.SkeletonModel
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.SubJourneyModel
import com.mibenia.composetemplate.model.Notion.Page.Unlocks.UnlockModel
import com.parse.ParseObject
import com.parse.ParseQuery
import java.util.Date
import java.util.Locale
import org.jraf.klibnotion.model.base.EmojiOrFile
import org.jraf.klibnotion.model.base.reference.Reference
import org.jraf.klibnotion.model.database.Database
import org.jraf.klibnotion.model.file.File
import org.jraf.klibnotion.model.page.Page
import org.jraf.klibnotion.model.pagination.ResultPage
import org.jraf.klibnotion.model.property.spec.PropertySpec
import org.jraf.klibnotion.model.richtext.RichTextList

/** A Notion database; DatabaseType names the ones the app reads (id = Notion database id, defaultPageId = its default page). */
class NotionDatabase(override val cover: File?, override val created: Date, override val icon: EmojiOrFile?, override val id: String, override val lastEdited: Date, override val parent: Reference, override val propertySpecs: List<PropertySpec>, override val title: RichTextList) : Database {
    /**
     * Empty on purpose: it gives the extension functions below a receiver, so they are called as
     * NotionDatabase.query(...) and the like.
     */
    companion object {}

    /**
     * Sealed, so the seven objects below are the only values; parseQuery compares a type with
     * these objects using ==.
     */
    sealed class DatabaseType(val id: String, val defaultPageId: String) {
        object Journey : DatabaseType("ce31ddd751744879b7d83a01524b814a", "8fe35d0407ecd173a6cd18b9b84359f6")
        object QualifierModel : DatabaseType("97cb05d3f9e4499484f4ed907ebd53f9", "15a841da32306587e16c816c26e7204d")
        /**
         * Unlike the others, this default page id comes from the app config constant rather than a
         * literal.
         */
        object Skeleton : DatabaseType("72796865000148818813d2dff4a28bd6", DEFAULT_SKELETON_ID)
        object Insurer : DatabaseType("4e1e2a06d5224853a3c05eaee21088a6", "33c80b348c1ba276fe36dcc76631e692")
        object ImageGallery : DatabaseType("3612b7052de44449aebc272bb1d2da5d", "47ad587479ad54dfb125ffce9dad43cf")
        object Unlocks : DatabaseType("5982761cd3c64006a1434da50da98e09", "7d1e24071d2d608ce4c1692e939bba1b")
        object Provider : DatabaseType("d9eeafdebd854c4c940b8aee0015dfed", "bc7c518b8d4f2ac26aa8daba0f098b54")
    }
}

/**
 * Fetches the database's metadata from Notion and copies each Database field into a new
 * NotionDatabase.
 */
suspend fun NotionDatabase.Companion.getDatabaseWithId(type: NotionDatabase.DatabaseType) : NotionDatabase {
    val dbObject = Notion.shared.databases.getDatabase(type.id)
    val db = NotionDatabase(dbObject.cover, dbObject.created, dbObject.icon, dbObject.id, dbObject.lastEdited, dbObject.parent, dbObject.propertySpecs, dbObject.title)
    return db
}

/**
 * The database id comes from the type and the filter, sort and pagination from databaseQuery, all
 * passed through unchanged. The result is one page of results, so callers page on through
 * databaseQuery.pagination.
 */
suspend fun NotionDatabase.Companion.query(type: NotionDatabase.DatabaseType, databaseQuery: NotionDatabaseQuery, checkParseFirst: Boolean = true) : ResultPage<Page> {
    return try {
        val databaseID = type.id
        Notion.shared.databases.queryDatabase(databaseID, databaseQuery.query, databaseQuery.sort, databaseQuery.pagination)
    } catch (error: Exception) {
        throw Exception("Failed to query database ${type} ${databaseQuery}: ${error.localizedMessage}",error)
    }
}

/**
 * Runs a Parse query instead of calling Notion; every object matched must have notionDatabaseID
 * equal to the type's id.
 */
suspend fun NotionDatabase.Companion.parseQuery(type: NotionDatabase.DatabaseType, databaseQuery: NotionDatabaseQuery) : List<ParseNotionPage> {
    return try {
        val query = ParseQuery<ParseObject>("NotionPage").apply {
            println("Querying database ${type.id} for Notion page query")
            whereEqualTo("notionDatabaseID", type.id)
            if (type == NotionDatabase.DatabaseType.ImageGallery) {
                // only pages that are image galleries themselves
                whereExists("Images")
                whereEqualTo("subclassName", "PostImageGallery")
            }
            // Each JourneyQuery subtype below adds its own tag, image and ordering constraints;
            // any other query type leaves only the database-id filter and, for ImageGallery, the
            // gallery filters.
            when (databaseQuery) {
                is JourneyQuery.Auth -> {
                    println("adding auth to query")
                    whereContains("Tags", "auth")
                    whereExists("CreatorImageUrl")
                }
                is JourneyQuery.PHI -> {
                    println("adding phi to query")
                    whereContains("Tags", "PHI")
                    addDescendingOrder("Priority")
                    whereExists("CoverImageUrl")
                    whereExists("CreatorImageUrl")
                }
                is JourneyQuery.SubJourneys -> {
                    println("adding subjourneys to query searching of matches with ${databaseQuery.parent.id}")
                    // Keeps only pages whose notionId appears in the parent's subItems, so a
                    // parent with no subItems matches nothing.
                    whereContainedIn("notionId", databaseQuery.parent.subItems)
                    // count() sends a separate count request before find; its result is only
                    // printed.
                    println("got count for subjourney: ${count()}")
                }
                is JourneyQuery.SuperJourneys -> {
                    whereExists("Sub_item")
                    whereNotEqualTo("subclassName", "SubJourneyModel")
                    // Drops any object whose Tags matches either "auth" or "PHI".
                    whereNotContainedIn("Tags", listOf("auth", "PHI"))
                    whereExists("CoverImageUrl")
                    addDescendingOrder("Priority")
                    whereExists("CreatorImageUrl")
                }
            }
        }
        // Read once, before the loop, from the device's default locale.
        val isUS = Locale.getDefault().country == "US"
        // mapNotNull drops every null branch result. Only Insurer can yield null, so outside the
        // US, for example with country "GB", an Insurer query returns an empty list.
        val results = query.find().mapNotNull { result ->
            when (type) {
                NotionDatabase.DatabaseType.Journey -> {
                    when (databaseQuery) {
                        is JourneyQuery.SubJourneys -> {
                            SubJourneyModel(result, databaseQuery.parent)
                        }
                        else -> {
                            JourneyModel(result)
                        }
                    }
                }
                NotionDatabase.DatabaseType.QualifierModel -> {
                    QualifierModel(result)
                }
                NotionDatabase.DatabaseType.Skeleton -> {
                    SkeletonModel(result)
                }
                NotionDatabase.DatabaseType.Insurer -> {
                    if (isUS) {
                        Insurer(result)
                    } else {
                        null
                    }
                }
                NotionDatabase.DatabaseType.ImageGallery -> {
                    DeprecatedPostImageGallery(result)
                }
                NotionDatabase.DatabaseType.Unlocks -> {
                    UnlockModel(result)
                }
                NotionDatabase.DatabaseType.Provider -> {
                    DeprecatedProviderNotionModel(result)
                }
                else -> {
                    ParseNotionPage(result)
                }
            }
        }
        results
    } catch (error: Exception) {
        throw Exception("Failed to query database ${type} ${databaseQuery}: ${error.localizedMessage}", error)
    }
}
