/*
 * Wraps a Notion page as a journey by reading each database property once, at construction, into
 * typed fields that may be null. Missing checkboxes become false and missing numbers take fixed
 * defaults. Completion is not stored on the page: isComplete and isInCompletedJourneys compare the
 * page id against completion lists held by the current user objects. A companion map of view
 * models is shared by every instance.
 */
package com.mibenia.composetemplate.model.Notion.Page.Journey

import com.mibenia.composetemplate.model.Notion.Page.Journey.ViewModel.JourneyViewModel
import com.mibenia.composetemplate.model.Notion.Page.NotionPage
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.ViewModel.CurrentUserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import org.jraf.klibnotion.model.page.Page
import org.jraf.klibnotion.model.property.value.MultiSelectPropertyValue
import org.jraf.klibnotion.model.property.value.RelationPropertyValue
import org.jraf.klibnotion.model.property.value.SelectPropertyValue
import org.jraf.klibnotion.model.property.value.UrlPropertyValue
import org.jraf.klibnotion.model.richtext.RichTextList

open class NotionJourneyModel(
    page: Page,
) : NotionPage(page = page) {
    /**
     * Every field below is computed when the object is built, so later edits to the page are not
     * reflected until a new model is made.
     */
    val availableToCohorts: MultiSelectPropertyValue? = getMultiSelect("AvailableToCohorts")
    /**
     * A missing checkbox reads as false; IsRequired and ShowOptOut below follow the same rule.
     */
    val isLive: Boolean = getCheckbox("IsLive")?.value ?: false

    private val _journeyType: String? = getSelect("JourneyType")?.value?.name
    val _nextJourneyType: SelectPropertyValue? = getSelect("NextJourneyType")
    val titleLabel: RichTextList? = getProperty("TitleLabel")?.value as? RichTextList
    val creatorImageUrl: UrlPropertyValue? = getUrl("CreatorImageUrl")
    val creatorName: RichTextList? = getRichText("CreatorName")?.value
    val unlocks: RelationPropertyValue? = getRelation("Unlocks")

    val skeletonRelation: RelationPropertyValue? = getRelation("SkeletonRelation")
    val isRequired: Boolean = getCheckbox("IsRequired")?.value ?: false
    val qualifiers: List<String>? = getRelation("Qualifiers")?.value
    val nextJourneyOptions: List<String>? = getRelation("NextJourneyOptions")?.value

    val showOptOut: Boolean = getCheckbox("ShowOptOut")?.value ?: false
    /**
     * toInt truncates toward zero, so a stored 2.7 gives an order of 2.
     */
    val order: Int? = getNumber("Order")?.value?.toInt()
    val userField: String? = getRichText("UserField")?.value?.plainText

    /**
     * A null option name becomes an empty string, so each option still keeps one entry.
     */
    val options: List<String>? = getMultiSelect("Options")?.value?.map { it.name ?: "" }
    /**
     * A missing multiplier counts as 1, giving 1.0; Priority below falls back to 0.0 instead.
     */
    val pointMultiple: Double = (getNumber("PointMultiple")?.value ?: 1).toDouble()
    val caption: String? = getRichText("Caption")?.value?.plainText
    val priority: Double = (getNumber("Priority")?.value ?: 0).toDouble()

    /**
     * Both churn values fall back to 1.0 when their property is missing.
     */
    val subJourneyChurn: Double = (getNumber("Amplitude Average Churn Rate")?.value ?: 1).toDouble()
    val superJourneyChurn: Double = getFormula("ChurnRate")?.value?.toDouble() ?: 1.0

    val _orderBy: SelectPropertyValue? = getSelect("OrderBy")
    /**
     * When no OrderBy is selected, an empty string is passed on rather than null.
     */
    val orderBy: OrderBy? = orderByForString(_orderBy?.value?.name ?: "")

    /**
     * Returns true if either the current-user view model or User.current lists this page id among
     * its completed super journeys. Because each check compares with true, a null user or list
     * counts as not complete.
     */
    fun isComplete(): Boolean {
        val user = CurrentUserViewModel.current()
        println("The current user super journeys are ${user?.completedSuperJourneys}")
        println("this journey id is $id")
        if (CurrentUserViewModel.current()?.completedSuperJourneys?.contains(element = id) == true) {
            return true
        }
        if (User.current()?.completedSuperJourneys?.contains(element = id) == true) {
            return true
        }
        return false
    }

    fun isInCompletedJourneys(): Boolean {
        val model = UserViewModel.current()
        // The user model is fetched before the lock. Only the list scan runs under this journey's
        // monitor, which serializes it with other blocks that lock the same instance.
        return synchronized(lock = this) {
            model?.completedJourneysList?.list?.map { it.notionID }?.contains(id) == true
        }
    }

    companion object {
        /**
         * A single mutable map held by the companion object, so every journey instance reads and
         * writes the same entries.
         */
        val vms: MutableMap<String, JourneyViewModel> = mutableMapOf()
    }

    class PlaceholderInsurerModel {
        val name: String = ""
        val logoUrl: String = ""
        val id: String = ""

        /**
         * The map keys match the three field names.
         */
        fun toDict(): Map<String, Any> =
            mapOf(
                "name" to name,
                "logoUrl" to logoUrl,
                "id" to id,
            )
    }
}
