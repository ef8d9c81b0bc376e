/*
 * Lists the journey kinds that a journey's stored type strings can name by exact constant name.
 */
package com.mibenia.composetemplate.model.Notion.Page.Journey

enum class JourneyType {
    Auth,
    IntroMessage,
    PushNotifications,
    WritePost,
    GiveSupport,
    SetSobrietyDate,
    FirstName,
    LastName,
    OptIn,
    Gender,
    Birthday
}
