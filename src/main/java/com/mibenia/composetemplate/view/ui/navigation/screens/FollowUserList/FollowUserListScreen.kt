/*
 * Shows a user's followers or following as one scrolling list, headed by tabs, a search field and
 * a sort button. The search text and sort choice are remembered locally and handed to the header,
 * which edits them. The selected tab index lives on the view model as showFollowingList. Effects
 * keep the view model's displayed list in step: one rebuilds the temporary follow list and logs
 * analytics on entry, one refilters when the tab, query or sort changes, and one rebuilds the list
 * when either underlying list changes size.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.FollowUserList

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import com.mibenia.composetemplate.view.ui.components.Button.FilterIconBtn
import com.mibenia.composetemplate.view.ui.components.SearchBar.SearchTextField
import com.mibenia.composetemplate.view.ui.components.User.UserCell.UserCell
import unnamed.rememberUserViewModel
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
        // Starts empty; SearchTextField writes into this state, which reruns the filter effect
        // below.
        mutableStateOf("")
    }

    // State for sorting order
    val sort = remember {
        // Starts as "Default"; FilterIconBtn gets the same state object and changes it in place.
        mutableStateOf("Default")
    }

    // Side effect for initializing the follow list and tracking analytics
    LaunchedEffect(key1 = Unit) {
        // Keyed on Unit, so this runs once when the screen enters composition, not on each
        // recomposition; the temporary list is built before anything is filtered.
        model?.apply { setTempFollowList() }
        // Both events carry the user's metadata only when the model's data is the current user or
        // has at least one key; otherwise, or with no model, an empty map is logged.
        SidekickAnalytics.shared.logEvent(
            "Viewed_Followers",
            (
                    model?.data
                        ?.takeIf { it.objectId == User.current()?.objectId || it.keySet().isNotEmpty() }
                        ?.let { it.metaForUser() } ?: mutableMapOf()
                    ))
        SidekickAnalytics.shared.logEvent(
            "Viewed_Following",
            (
                    model?.data
                        ?.takeIf { it.objectId == User.current()?.objectId || it.keySet().isNotEmpty() }
                        ?.let { it.metaForUser() } ?: mutableMapOf()
                    ))

    }

    // Side effect for filtering follow cells based on search query and sorting
    LaunchedEffect(key1 = model?.showFollowingList, searchQuery.value, sort.value) {
        // Restarts whenever the tab index, query or sort value changes, cancelling any run still
        // in progress.
        model?.apply { filterFollowCells(showFollowingList, searchQuery.value, sort.value) }
    }

    // Side effect for updating follow list when following or follower list sizes change
    LaunchedEffect(key1 = model?.followingListViewModel?.list?.size, key2 = model?.followerListViewModel?.list?.size) {
        // A size change in either list, for example after a follow or unfollow, rebuilds the
        // temporary list.
        model?.apply { setTempFollowList() }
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
                // The header is the first lazy item, so it scrolls away with the cells.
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

// Followers / Following tabs, then the search field and the sort menu.
@Composable
fun followUserListHeader(model: UserViewModel?, searchQuery: MutableState<String>, sort: MutableState<String>) {
    // With no model, the tab indicator falls back to index 0.
    TabRow(selectedTabIndex = model?.showFollowingList ?: 0) {
        // Writing the index to the view model is what triggers the filter effect, since that
        // effect is keyed on showFollowingList.
        Tab(selected = model?.showFollowingList == 0, onClick = { model?.showFollowingList = 0 }, text = { Text("Followers") })
        Tab(selected = model?.showFollowingList == 1, onClick = { model?.showFollowingList = 1 }, text = { Text("Following") })
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A weight of 1f lets the field take the row width the sort button leaves.
        SearchTextField(searchQuery, modifier = Modifier.weight(1f)) {}
        FilterIconBtn(sort)
    }
}

/**
 * Gives each listed user a UserCell with its own remembered view model and shares the screen's
 * NavController so the cell can navigate.
 */
@Composable
fun followUserCell(user: User, navController: NavController) {
    UserCell(userViewModel = user.rememberUserViewModel(), navController = navController, showActions = true)
}
