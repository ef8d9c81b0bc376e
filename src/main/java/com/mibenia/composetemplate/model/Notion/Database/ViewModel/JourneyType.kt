/*
 * Journey database categories; the view model builds databases for sharedToEveryone and phi.
 */
package com.mibenia.composetemplate.model.Notion.Database.ViewModel

enum class JourneyType {
    sharedToEveryone, auth, phi
}
