/*
 * Builds an unsaved deletion record from a user and a reason; saving it is left to the caller.
 */
package com.mibenia.composetemplate.model.AccountDeletion

import com.mibenia.composetemplate.model.User.User

fun AccountDeletion.Companion.createAccountDeletionObject(user: User, reason: String): AccountDeletion {
    val accountDeletion = AccountDeletion()
    accountDeletion.reason = reason
    accountDeletion.username = user.username
    // For a user that was never saved, objectId is null, so userId stays unset.
    accountDeletion.userId = user.objectId
    return accountDeletion
}
