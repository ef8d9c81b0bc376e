/*
 * Holds the skeleton settings as plain strings, string lists and ints read from a Parse object,
 * and hands out one SkeletonViewModel per page id from a map shared by every instance.
 */
package com.mibenia.composetemplate.model.Notion.Page.Skeleton

import com.mibenia.composetemplate.model.Notion.Database.NotionDatabase
import com.mibenia.composetemplate.model.Notion.Page.ParseNotionPage
import com.mibenia.composetemplate.model.Notion.Page.Skeleton.ViewModel.SkeletonViewModel
import com.parse.ParseObject

class SkeletonModel(parseObject: ParseObject): ParseNotionPage(parseObject) {
    val authJourneyIds = parseObject.getList<String>("AuthJourney")
    val defaultGroupId: String? = parseObject.getString("DefaultGroupId")
    val intercomApiKey: String? = parseObject.getString("IntercomApiKey")
    val intercomAppId: String? = parseObject.getString("IntercomAppID")
    val postAuthJourneyIds = parseObject.getList<String>("PostAuthJourney")
    val privacyPolicyUrl: String? = parseObject.getString("PrivacyPolicy")
    val termsOfServiceUrl: String? = parseObject.getString("TermsOfService")
    /**
     * Parse's getInt gives 0 when the key holds no number, so a 0 here can also mean the setting
     * is absent.
     */
    val minPostsForReview: Int = parseObject.getInt("MinPostsForReview")
    val minPostsForFirstJourney: Int = parseObject.getInt("minPostsForFirstJourney")

    /**
     * The first call for an id builds a view model from this instance and stores it; later calls,
     * even from another instance with the same id, return that stored one.
     */
    fun viewModel(): SkeletonViewModel {
        return vms[id]?.let {
            return it
        } ?: run {
            val vm = SkeletonViewModel(this)
            vms[id] = vm
            return vm
        }
    }

    companion object {
        val databaseType: NotionDatabase.DatabaseType.Skeleton = NotionDatabase.DatabaseType.Skeleton
        var vms: MutableMap<String, SkeletonViewModel> = mutableMapOf()
    }
}
