/*
 * Models a follow relation as a Parse record linking a follower to a followed user, and wraps
 * creating and deleting it. createFollowObject only builds the object locally; follow saves it in
 * the background and unfollow deletes it, each logging an analytics event and reporting the
 * outcome through its callback. followAction toggles: an existing record means unfollow, otherwise
 * follow, and it hands back a record only after a successful follow.
 */
package com.mibenia.composetemplate.model.FollowObject

import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.utility.SafePrint
import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser

@ParseClassName("FollowObject")
class FollowObject : ParseObject() {

    /**
     * Both getters cast to User and yield null for any other ParseUser, though the property type
     * is the broader ParseUser; setters ignore null.
     */
    var follower: ParseUser?
        get() = getParseUser("follower") as? User
        set(value) {
            if (value != null) {
                put("follower", value)
            }
        }
    var following: ParseUser?
        get() = getParseUser("following") as? User
        set(value) {
            if (value != null) {
                put("following", value)
            }
        }

    companion object {
        /**
         * Nothing is sent to the server here; the record exists remotely only after follow saves
         * it.
         */
        fun createFollowObject(follower: ParseUser, following: ParseUser): FollowObject {
            val followObject = FollowObject()
            followObject.follower = follower
            followObject.following = following
            return followObject
        }

        /** Follows the following object. */
        fun follow(
            follower: ParseUser,
            following: ParseUser,
            finished: (Boolean, FollowObject?) -> Unit
        ) {
            val newFollow = createFollowObject(follower, following)

            // On failure the callback gets (false, null), so callers receive a record only once
            // the save succeeded.
            newFollow.saveInBackground { e ->

                if (e != null) {

                    e?.localizedMessage?.let { SafePrint(it) }

                    SidekickAnalytics.shared.logEvent("Follow_Error", mapOf("error" to e?.localizedMessage))
                    finished(false, null)
                    return@saveInBackground
                }

                SidekickAnalytics.shared.logEvent("follow_user")

                finished(true, newFollow)
            }
        }

        /** Deletes a follow Object. */
        fun unfollow(followObject: FollowObject, finished: (Boolean) -> Unit) {
            followObject.deleteInBackground { e ->
                if (e != null) {
                    e?.localizedMessage?.let(::println)
                    SidekickAnalytics.shared.logEvent("Unfollow_Error", mapOf("error" to e?.localizedMessage))

                    finished(false)
                    return@deleteInBackground
                }

                SidekickAnalytics.shared.logEvent("unFollow_user")
                finished(true)
            }
        }

        /** Performs a follow action: unfollows if a follow object exists, otherwise follows. */
        fun followAction(follower: ParseUser, following: ParseUser, followObject: FollowObject?, finished: (Boolean, FollowObject?) -> Unit) {
            if(followObject != null){
                // The record passed on is always null here, whether or not the delete succeeded.
                unfollow(followObject){ success ->
                    finished(success, null)
                }
                return
            }

            follow(follower, following){ success, followObject ->
                finished(success, followObject)
            }
        }
    }
}
