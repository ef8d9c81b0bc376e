/*
 * Loads the journey records that a skeleton page references and exposes them to Compose as
 * read-only state. It also opens the page's legal links. At construction, one coroutine first
 * fills the auth journeys and then the post-auth journeys. For each list it fetches every id from
 * the Journey database, drops ids that return nothing, and sorts the rest by priority, highest
 * first.
 */
package com.mibenia.composetemplate.model.Notion.Page.Skeleton.ViewModel

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.UriHandler
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.model.Notion.Database.NotionDatabase
import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.model.Notion.Page.PageViewModel
import com.mibenia.composetemplate.model.Notion.Page.ParseNotionPage
import com.mibenia.composetemplate.model.Notion.Page.Skeleton.SkeletonModel
import kotlinx.coroutines.launch

open class SkeletonViewModel(
    page: SkeletonModel
) : PageViewModel<SkeletonModel>(page, SkeletonModel::class) {

    companion object {

    }

    /**
     * Backing mutable state that only this class writes; callers see it through the read-only
     * State getters below.
     */
    private val _authJourneys = mutableStateOf<List<JourneyModel>>(emptyList())
    private val _postAuthJourneys = mutableStateOf<List<JourneyModel>>(emptyList())

    val authJourneys: State<List<JourneyModel>>
        get() = _authJourneys

    val postAuthJourneys: State<List<JourneyModel>>
        get() = _postAuthJourneys

    init {
        // Both loads run one after the other in the same coroutine, so post-auth journeys appear
        // only after the auth fetch finishes. Until then both lists stay empty.
        viewModelScope.launch {
            _authJourneys.value = getAuthJourney()
            _postAuthJourneys.value = getPostAuthJourney()
        }
    }

    private suspend fun getAuthJourney(): List<JourneyModel> {
        // A null id list gives an empty list. Priorities 1, 5, 3 end up ordered 5, 3, 1.
        return page.authJourneyIds?.mapNotNull {
            ParseNotionPage.getWithId(
                id = it,
                databaseID = NotionDatabase.DatabaseType.Journey.id
            )?.let { parseObject ->
                JourneyModel(parseObject = parseObject)
                System.out.println("GOT AUTH JOURNEY")
                JourneyModel(parseObject = parseObject)
            }
        }?.sortedByDescending {
            it.priority
        } ?: emptyList()
    }

    private suspend fun getPostAuthJourney(): List<JourneyModel> {
        return page.postAuthJourneyIds?.mapNotNull {
            ParseNotionPage.getWithId(
                id = it,
                databaseID = NotionDatabase.DatabaseType.Journey.id
            )?.let { parseObject ->
                JourneyModel(parseObject = parseObject)
            }
        }?.sortedByDescending {
            it.priority
        } ?: emptyList()
    }

    /**
     * Only the auth list is checked. It returns false while loading, and also when no auth journey
     * resolved.
     */
    fun isJourneysLoaded(): Boolean {
        return authJourneys.value.isNotEmpty()
    }

    fun openTermsOfService(uriHandler: UriHandler) {
        // A null URL opens nothing.
        page.termsOfServiceUrl?.let {
            uriHandler.openUri(uri = it)
        }
    }

    fun openPrivacyPolicy(uriHandler: UriHandler) {
        page.privacyPolicyUrl?.let {
            uriHandler.openUri(uri = it)
        }
    }
}
