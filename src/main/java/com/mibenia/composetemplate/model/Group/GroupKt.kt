/*
 * Fetches the default group once and caches it on the Group companion. It calls back with null
 * when no skeleton id is known or the fetch fails.
 */
@file:JvmName("GroupKt")

package com.mibenia.composetemplate.model.Group

import com.mibenia.composetemplate.model.Notion.Page.Skeleton.SkeletonModel
import com.mibenia.composetemplate.viewmodel.AppViewModel
import com.parse.ParseQuery

fun Group.Companion.getDefaultGroup(callback: (Group?) -> Unit) {
    // Use the cached default group if there is one
    Group.localDefaultGroup?.let {
        callback(it)
        return
    }
    val skeleton: SkeletonModel? = AppViewModel.shared.defaultSkeleton.value
    // A null skeleton or a null id falls through to the elvis, which calls back with null at once.
    skeleton?.defaultGroupId?.let { groupId ->
        ParseQuery.getQuery(Group::class.java).getInBackground(groupId) { group, e ->
            if (e === null) {
                Group.localDefaultGroup = group
                callback(group)
            } else {
                callback(null)
            }
        }
    } ?: callback(null)

}
