/*
 * Holds the default creator image address that FallBackAuthJourney uses for creatorImageUrl.
 */
package com.mibenia.composetemplate.model.Notion.Page.Journey

val DEFAULT_CREATOR_IMAGE_URL = "https://parsefiles.back4app.com/YOUR_BACK4APP_APP_ID/creator-image.jpeg"
