/*
 * Composes a full-screen post feed with a floating switch that chooses between a following-only
 * list and a second list. The choice lives in PostListControllerViewModel.shared.isFollowing: the
 * switch writes it, and the two AnimatedVisibility blocks read it, so a flip animates one list out
 * and the other in. Both lists get the same header, modifier, navigation controller and
 * LazyListState. When the composable enters composition, it asks the shared FollowingListViewModel
 * to initialize its query.
 */
package com.mibenia.composetemplate.view.ui.components.Post.UI

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.mibenia.composetemplate.model.Post.ViewModel.FollowingListViewModel
import com.mibenia.composetemplate.view.ui.components.Bold
import com.mibenia.composetemplate.view.ui.components.PaddedSpacer

/**
 * The modifier parameter goes to each PostList, not to the outer Box, which always fills the
 * available size.
 */
@Composable
fun PostListController(
    navController: NavController,
    topSpacer: @Composable (() -> Unit) = { PaddedSpacer() },
    modifier: Modifier = Modifier,
    listState: LazyListState,
) {
    // Shared following-list view model
    val followingListViewModel: FollowingListViewModel = FollowingListViewModel.shared

    // A Box is used so that the toggle row can sit over the bottom center of the lists.
    Box(modifier = Modifier.fillMaxSize()) {
        // Animate column size changes and show only one post list
        Column(
            modifier = Modifier
                .animateContentSize()
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Show only the selected post list
            AnimatedVisibility(visible = PostListControllerViewModel.shared.isFollowing.value) {
                // This list is handed FollowingListViewModel.shared explicitly, and both lists
                // share one caller-owned scroll state.
                PostList(
                    model = FollowingListViewModel.shared,
                    header = topSpacer,
                    controller = navController,
                    modifier = modifier,
                    state = listState
                )
            }
            // The negated condition means exactly one list is meant to be visible for each value
            // of isFollowing.
            AnimatedVisibility(visible = !PostListControllerViewModel.shared.isFollowing.value) {
                // No model argument is passed here, so this list relies on PostList's default
                // model.
                PostList(
                    header = topSpacer,
                    controller = navController,
                    modifier = modifier,
                    state = listState
                )
            }
        }

        // Floating toggle between following-only and all posts
        Row(
            modifier = Modifier
                .padding(4.dp)
                .clip(RoundedCornerShape(30.dp))
                .background(MaterialTheme.colorScheme.background.copy(alpha = 0.9f))
                .padding(horizontal = 4.dp, vertical = 0.dp)
                .align(Alignment.BottomCenter),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Bold(
                text = "Show Following Only",
                modifier = Modifier.padding(4.dp),
                fontSize = 12f
            )
            // The Switch keeps no state of its own. Writing the new value back to isFollowing is
            // what changes which list is shown.
            ToggleButton(selected = PostListControllerViewModel.shared.isFollowing.value) {
                PostListControllerViewModel.shared.isFollowing.value = it
            }
        }
    }

    // Because it is keyed on Unit, this runs once per entry into composition, not on each toggle.
    LaunchedEffect(Unit) {
        followingListViewModel.safeInitializeQuery()
    }
}

/**
 * Stateless wrapper: checked follows selected, and every change is passed to the callback.
 */
@Composable
fun ToggleButton(selected: Boolean, onSelectedChange: (Boolean) -> Unit) {
    Switch(
        checked = selected,
        onCheckedChange = { onSelectedChange(it) }
    )
}

// Renders nothing; the text is ignored
@Composable
fun Text(s: String) {
}
