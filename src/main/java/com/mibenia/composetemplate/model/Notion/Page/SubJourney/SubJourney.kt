/*
 * Helpers on SubJourneyModel that fetch its first unlock from the Unlocks database, log an
 * analytics event chosen by its action type, and turn a stored string into an ActionType.
 * actionTypeForString feeds the actionType property, and analyticForPromptActionType switches on
 * that property. A string that matches no enum name therefore ends in the unknown-action event.
 */
package com.mibenia.composetemplate.model.Notion.Page.SubJourney

import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.Notion.Database.NotionDatabase
import com.mibenia.composetemplate.model.Notion.Page.Journey.metaDataForPrompt
import com.mibenia.composetemplate.model.Notion.Page.ParseNotionPage
import com.mibenia.composetemplate.model.Notion.Page.Unlocks.UnlockModel
import com.mibenia.composetemplate.utility.SafePrint

suspend fun SubJourneyModel.getUnlock(): UnlockModel? {
    // Only the first id in unlocks is used; a null or empty list returns null without any lookup.
    val unlock = this.unlocks?.firstOrNull()
    return unlock?.let {
        // Looks the id up in the Unlocks database; if nothing comes back, the let yields null and
        // so does the function.
        val unlockParseObject = ParseNotionPage.getWithId(unlock, NotionDatabase.DatabaseType.Unlocks.id)
        unlockParseObject?.let { UnlockModel(it) }
    }
}



/**
 * Every event carries the metadata from metaDataForPrompt; only the event name depends on the
 * action type.
 */
fun SubJourneyModel.analyticForPromptActionType() {
    when (this.actionType) {
        SubJourneyModel.ActionType.Auth -> {
            SidekickAnalytics.shared.logEvent("Journey: Signed In", metaDataForPrompt())
        }
        SubJourneyModel.ActionType.None -> {
            SidekickAnalytics.shared.logEvent("Journey: None", metaDataForPrompt())
        }
        SubJourneyModel.ActionType.GiveSupport -> {
            SidekickAnalytics.shared.logEvent("Journey: Comment Sent", metaDataForPrompt())
        }
        SubJourneyModel.ActionType.PushNotifications -> {
            SidekickAnalytics.shared.logEvent("Journey: Push Notifications Enabled", metaDataForPrompt())
        }
        SubJourneyModel.ActionType.SetSobrietyDate -> {
            SidekickAnalytics.shared.logEvent("Set Sobriety Date", metaDataForPrompt())
        }
        SubJourneyModel.ActionType.YesOrNo -> {
            SidekickAnalytics.shared.logEvent("Journey: Opted In", metaDataForPrompt())
        }
        SubJourneyModel.ActionType.WritePost -> {
            SidekickAnalytics.shared.logEvent("Journey: Post Created", metaDataForPrompt())
        }
        SubJourneyModel.ActionType.AddTextDetails -> {
            SidekickAnalytics.shared.logEvent("Journey: Added Account Details", metaDataForPrompt())
        }
        SubJourneyModel.ActionType.Select -> {
            SidekickAnalytics.shared.logEvent("Journey: Selected Option", metaDataForPrompt())
        }
        SubJourneyModel.ActionType.Insurance -> {
            SidekickAnalytics.shared.logEvent("Journey: Insurance Selected", metaDataForPrompt())
        }
        SubJourneyModel.ActionType.Birthday -> {
            SidekickAnalytics.shared.logEvent("Journey: Birthday Set", metaDataForPrompt())
        }
        SubJourneyModel.ActionType.SignUp -> {
            SidekickAnalytics.shared.logEvent("Journey: Signed Up", metaDataForPrompt())
        }
        SubJourneyModel.ActionType.OptIn -> {
            // OptIn logs the same event name as YesOrNo, so the two share one event.
            SidekickAnalytics.shared.logEvent("Journey: Opted In", metaDataForPrompt())
        }
        SubJourneyModel.ActionType.FollowTopMembers -> {
            SidekickAnalytics.shared.logEvent("Journey: Followed Top Members", metaDataForPrompt())
        }
        else -> {
            SafePrint("Unknown action type for journey")
            SidekickAnalytics.shared.logEvent("Journey: Unknown Action", metaDataForPrompt())
        }
    }
}

/**
 * Matching is exact and case-sensitive against enum names: "OptIn" gives OptIn, while "optin" or
 * "" gives null. The receiver is not read.
 */
fun SubJourneyModel.actionTypeForString(actionType: String): SubJourneyModel.ActionType? {
    // Check if there is a case in ActionType that matches the string
    return if (SubJourneyModel.ActionType.entries.map { it.name }.contains(actionType)) {
        SubJourneyModel.ActionType.valueOf(actionType)
    } else {
        null
    }

}
