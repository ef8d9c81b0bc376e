/*
 * Builds an unsaved user filled with fixed profile values and badge counts.
 */
package com.mibenia.composetemplate.model

import com.mibenia.composetemplate.model.User.User

fun User.Companion.dummyData() : User {
    val dummyUser = User()
    dummyUser.username = "JohnDoe"
    dummyUser.email = "john.doe@example.com"
    dummyUser.phone = "123-456-7890"
    dummyUser.flaggedIds = mutableListOf("id1", "id2")
    dummyUser.connectedProviders = mutableListOf("provider1", "provider2")
    // There is one count field for each BadgeType slug, named slug followed by _count.
    dummyUser.loveThis_count = 10
    dummyUser.neverAlone_count = 5
    dummyUser.wiseWords_count = 7
    dummyUser.inspirational_count = 3
    dummyUser.stayStrong_count = 8
    return dummyUser
}
