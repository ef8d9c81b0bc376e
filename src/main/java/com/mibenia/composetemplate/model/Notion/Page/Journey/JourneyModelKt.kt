/*
 * Builds the flat metadata map for a journey prompt and parses stored strings into OrderBy and
 * JourneyType values. The map starts with the journey's own fields. It adds sub-journey fields
 * when the receiver is a SubJourneyModel, then merges comment, post and insurer metadata in that
 * order.
 */
@file:JvmName("JourneyModelKt")

package com.mibenia.composetemplate.model.Notion.Page.Journey

import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.Comment.metaForComment
import com.mibenia.composetemplate.model.Notion.Page.Insurer.InsurerData
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.SubJourneyModel
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.metaForPost

fun JourneyModel.metaDataForPrompt(
    comment: Comment? = null,
    insuranceData: InsurerData? = null,
    post: Post? = null
): Map<String, Any?> {
    var data = mutableMapOf<String, Any?>()
    // prompt keeps the raw id, which may be null, while notionJourneyId falls back to an empty
    // string.
    data["prompt"] = this.id
    data["notionJourneyId"] = this.id ?: ""
    data["notionJourneyType"] = this.journeyType?.name ?: ""
    data["notionPageName"] = this.titleLabel ?: ""
    data["empathyMultiple"] = this.pointMultiple
    data["userField"] = this.userField ?: ""

    data["titleLabel"] = this.titleLabel ?: ""
    data["creatorName"] = this.creatorName ?: ""
    data["creatorProfileUrl"] = this.creatorImageUrl ?: ""
    data["journeyTypeString"] = this.journeyType?.name ?: ""
    data["nextJourneyTypeString"] = this.nextJourneyType?.name ?: ""
    data["pointMultipe"] = this.pointMultiple
    data["showOptOut"] = this.showOptOut
    data["caption"] = this.caption ?: ""
    data["isRequired"] = this.isRequired
    data["options"] = this.options ?: listOf<String>()
    val subJourney = this as? SubJourneyModel

        if ( subJourney != null) {

            // This Double is overwritten by the Int order written further down, so only the Int
            // survives in the map.
            data["order"] =  subJourney.order.toDouble()
            data["abTestID"] = subJourney.abTestID
            data["contentText"] = subJourney.contentText
            data["parentJourneyId"] = subJourney.superJourney?.id ?: ""
            data["parentJourneyName"] = subJourney.superJourney?.titleLabel ?: ""
            data["notionActionType"] = subJourney.actionType?.name ?: ""
            data["actionType"] = subJourney.actionType?.name ?: ""
        }

// Copy the next journey options as strings

    val nextJourneyIDS = this.nextJourneyOptions
    if (nextJourneyIDS != null) {
        val stringIDS = nextJourneyIDS.map { it.toString() }
        data["nextJourneyOptions"] = stringIDS
    }

    data["order"] = this.order

    // The merges run comment, post, then insurer, so on a shared key the later source's value
    // replaces earlier ones, including the base journey keys.
    comment?.let {
        data.putAll(it.metaForComment() ?: mapOf())
    }

    post?.let {
        data.putAll(it.metaForPost() ?: mapOf())
    }

    insuranceData?.let {
        data.putAll(it.toDict() ?: mapOf())
    }

    return data
}

internal fun orderByForString(orderBy: String): OrderBy? {

    // Names are checked before valueOf, which would throw on an unknown name; any string that is
    // not an exact constant name gives null.
    val items = OrderBy.entries.map { it.name }
    if(items.contains(orderBy)) {
        return OrderBy.valueOf(orderBy)
    }else {
        return null
    }

}

internal fun JourneyModel.journeyTypeForString(journeyType: String): JourneyType? {
    val items = JourneyType.entries.map { it.name }

    // For example "Auth" returns JourneyType.Auth, while "auth" returns null instead of letting
    // valueOf throw.
    if(items.contains(journeyType)) {

        return JourneyType.valueOf(journeyType)
    }else {
        return null
    }

}
