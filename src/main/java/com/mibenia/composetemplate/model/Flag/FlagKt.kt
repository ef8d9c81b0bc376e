/*
 * Locks the signed-in user's account when any non-whitelisted account with the same device id is
 * marked as frozen. It returns at once without a current user or a device id; otherwise the count
 * runs in the background, and on a count above zero the callback builds an ACL with public access
 * removed, logs two analytics events and saves the user.
 */
package com.mibenia.composetemplate.model.Flag

import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.User.User
import com.parse.ParseACL
import com.parse.ParseQuery

/**
 * Checks if this device is already used by a frozen account and, if so, locks the current user
 */
fun Flag.Companion.checkIfBanned() {

    val user = User.current()
        ?: return

    val deviceId = user.deviceId
        ?: return

    val flagQuery: ParseQuery<User> = ParseQuery.getQuery(User::class.java)
    flagQuery.whereEqualTo("deviceId", deviceId)
    flagQuery.whereEqualTo("frozeAccount", true)
    flagQuery.whereNotEqualTo("whiteListed", true)


    flagQuery.countInBackground { count, e ->
        if (e != null) {
            println("flag count by device id failed: ${e.message}")
            return@countInBackground
        }
        println("flag count by device id is $count")
        if(count > 0)
        {
            val acl = ParseACL()

            // Remove public access
            acl.setPublicReadAccess(false)
            acl.setPublicWriteAccess(false)


            // User.current() is read again inside the callback instead of reusing user, so the ACL
            // goes to whoever is signed in when the count returns.
            acl.setReadAccess(User.current()?.objectId, false)
            acl.setWriteAccess(User.current()?.objectId, false)

            User.current()?.setACL(acl)

            SidekickAnalytics.shared.logEvent("User_Banned")
            SidekickAnalytics.shared.logEvent("froze_account")


           User.current()?.saveInBackground()

        }

    }
}
