/*
 * Fetches the default skeleton record through ParseNotionPage and wraps it in a SkeletonModel,
 * giving null when it cannot.
 */
package com.mibenia.composetemplate.model.Notion.Page.Skeleton

import android.util.Log
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.Notion.Database.NotionDatabase
import com.mibenia.composetemplate.model.Notion.Page.ParseNotionPage
import com.parse.ParseObject

suspend fun SkeletonModel.Companion.getDefault(): SkeletonModel? {
    try {
        // Both the page id and the database id come from the Skeleton database type; a null fetch
        // result yields null without building a model.
        return (ParseNotionPage.getWithId(NotionDatabase.DatabaseType.Skeleton.defaultPageId, NotionDatabase.DatabaseType.Skeleton.id.toString())
            as ParseObject?)?.let { SkeletonModel(it) }
    } catch (e: Exception) {
        // Any exception is sent to analytics and Logcat and turned into null, so callers see a
        // failure only as a null result.
        SidekickAnalytics.shared.logEvent("Error_Fetching_Skeleton_Avoided_Crash")
        Log.e("SkeletonModel", "Error fetching default SkeletonModel", e)
        return null
    }
}
