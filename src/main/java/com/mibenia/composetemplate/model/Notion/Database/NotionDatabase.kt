package com.mibenia.composetemplate.model.Notion.Database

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
import java.util.Locale
import org.jraf.klibnotion.model.page.Page
import org.jraf.klibnotion.model.pagination.ResultPage

suspend fun NotionDatabase.Companion.getDatabaseWithId(type: NotionDatabase.DatabaseType) : NotionDatabase {
    val dbObject = Notion.shared.databases.getDatabase(type.id)
    val db = NotionDatabase(dbObject.cover, dbObject.created, dbObject.icon, dbObject.id, dbObject.lastEdited, dbObject.parent, dbObject.propertySpecs, dbObject.title)
    return db
}

/**
 * Queries Notion directly. Any failure is rethrown with the database type and query in the
 * message, and the original error is kept as the cause.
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
 * Reads pages from the Parse class NotionPage instead of Notion. Each row is then mapped to the
 * model that matches the database type.
 */
suspend fun NotionDatabase.Companion.parseQuery(type: NotionDatabase.DatabaseType, databaseQuery: NotionDatabaseQuery) : List<ParseNotionPage> {
    return try {
        val query = ParseQuery<ParseObject>("NotionPage").apply {
            println("Querying database ${type.id} for Notion page query")
            whereEqualTo("notionDatabaseID", type.id)
            // Only gallery pages themselves, identified by having Images and the gallery subclass
            // name.
            if (type == NotionDatabase.DatabaseType.ImageGallery) {
                // only pages that are image galleries themselves
                whereExists("Images")
                whereEqualTo("subclassName", "PostImageGallery")
            }
            // Query kinds not handled here add no filters beyond the database id.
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
                    // Keeps only rows whose notionId appears in the parent's subItems.
                    whereContainedIn("notionId", databaseQuery.parent.subItems)
                    println("got count for subjourney: ${count()}")
                }
                is JourneyQuery.SuperJourneys -> {
                    // Top-level journeys must have sub items and must not be sub journeys
                    // themselves. They also carry neither the auth nor the PHI tag, so they never
                    // overlap the Auth or PHI lists.
                    whereExists("Sub_item")
                    whereNotEqualTo("subclassName", "SubJourneyModel")
                    whereNotContainedIn("Tags", listOf("auth", "PHI"))
                    whereExists("CoverImageUrl")
                    addDescendingOrder("Priority")
                    whereExists("CreatorImageUrl")
                }
            }
        }
        // The locale is read once, before mapping. Unless the default country is US, Insurer rows
        // become null and mapNotNull drops them.
        val isUS = Locale.getDefault().country == "US"
        val results = query.find().mapNotNull { result ->
            when (type) {
                NotionDatabase.DatabaseType.Journey -> {
                    when (databaseQuery) {
                        is JourneyQuery.SubJourneys -> {
                            // Sub journeys keep the parent they were queried for.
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
