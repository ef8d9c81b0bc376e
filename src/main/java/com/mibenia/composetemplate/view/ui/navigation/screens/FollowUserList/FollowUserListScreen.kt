package com.mibenia.composetemplate.view.ui.navigation.screens.FollowUserList

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController

import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.filterFollowCells
import com.mibenia.composetemplate.model.User.ViewModel.setTempFollowList
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.metaForUser
import com.mibenia.composetemplate.view.ui.components.keyboards.KeyboardContainer

// Main composable function for the FollowUserList screen
@Composable
fun FollowUserListScreen(
    controller: NavController = rememberNavController(), // Navigation controller for navigation between screens
    id: String = User.testUserId,
    model: UserViewModel? = null // ViewModel for user-related data
) {

    // State for the search query
    val searchQuery = remember {
        mutableStateOf("")
    }

    // State for sorting order
    val sort = remember {
        mutableStateOf("Default")
    }

    // Side effect for initializing the follow list and tracking analytics
    LaunchedEffect(key1 = Unit) {
        // Keyed on Unit, so seeding and both analytics events run once when the screen enters
        // composition, not on recomposition.
        model?.apply { setTempFollowList(this) }
        SidekickAnalytics.shared.logEvent(
            "Viewed_Followers",
            (
                    model?.data
                        ?.takeIf { it.objectId == User.current()?.objectId || it.keySet().isNotEmpty() }
                        ?.let { metaForUser(it) } ?: mutableMapOf()
                    ))
        SidekickAnalytics.shared.logEvent(
            "Viewed_Following",
            (
                    model?.data
                        ?.takeIf { it.objectId == User.current()?.objectId || it.keySet().isNotEmpty() }
                        ?.let { metaForUser(it) } ?: mutableMapOf()
                    ))

    }

    // Side effect for filtering follow cells based on search query and sorting
    LaunchedEffect(key1 = model?.showFollowingList, searchQuery.value, sort.value) {
        // Reruns whenever the list toggle, query or sort changes, cancelling any run still in
        // progress.
        model?.apply { filterFollowCells(model, showFollowingList, searchQuery.value, sort.value) }
    }

    // Side effect for updating follow list when following or follower list sizes change
    LaunchedEffect(key1 = model?.followingListViewModel?.list?.size, key2 = model?.followerListViewModel?.list?.size) {
        // Keyed only on the two list sizes, so the temporary list is rebuilt when either list
        // grows or shrinks, but not when entries change while the size stays the same.
        model?.apply { setTempFollowList(this) }
    }

    // Container for keyboard and UI elements
    KeyboardContainer {
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp)
        ) {
            // Header for follow user list
            item {
                // Gets the state holders so its edits to query or sort trigger the filtering
                // effect.
                followUserListHeader(model, searchQuery, sort)
            }
            // List of follow user cells
            model?.displayedFollowList?.let { list ->
                items(list) {
                    followUserCell(it, controller)
                }
            }
        }
    }
}
