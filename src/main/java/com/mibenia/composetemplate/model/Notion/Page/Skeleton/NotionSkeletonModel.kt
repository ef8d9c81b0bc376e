/*
 * Wraps a Notion page of app settings and reads every setting once, when the object is built, from
 * a property with a fixed key; relation, rich text and number values are unwrapped, while both
 * URLs keep their whole property value.
 */
package com.mibenia.composetemplate.model.Notion.Page.Skeleton

import com.mibenia.composetemplate.model.Notion.Page.NotionPage
import org.jraf.klibnotion.model.page.Page
import org.jraf.klibnotion.model.property.value.NumberPropertyValue
import org.jraf.klibnotion.model.property.value.RelationPropertyValue
import org.jraf.klibnotion.model.property.value.RichTextPropertyValue
import org.jraf.klibnotion.model.property.value.UrlPropertyValue
import org.jraf.klibnotion.model.richtext.RichTextList

class NotionSkeletonModel(page: Page) : NotionPage(page) {
    /**
     * A safe call makes a field null whenever the lookup for its key returns null.
     */
    val authJourneyIds = (getRelation("AuthJourney"))?.value
    val defaultGroupId: RichTextList? = (getRichText("DefaultGroupId"))?.value
    val intercomApiKey: RichTextList? = (getRichText("IntercomApiKey"))?.value
    val intercomAppId: RichTextList? = (getRichText("IntercomAppID"))?.value
    val postAuthJourneyIds = (getRelation("PostAuthJourney"))?.value
    val privacyPolicyUrl: UrlPropertyValue? = getUrl("PrivacyPolicy")
    val termsOfServiceUrl: UrlPropertyValue? = getUrl("TermsOfService")
    val minPostsForReview: Number? = (getNumber("MinPostsForReview"))?.value

}
