/*
 * Shows a user search as one lazy list: a header with a search field that forwards typed text to
 * the model, then either a hint or a loading view depending on isLoading, then the results capped
 * at prefix, then a "Show More" link. A separate effect prepares the current user's following and
 * follower queries.
 */
package com.mibenia.composetemplate.view.ui.components.User.Search

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.components.ClickableText
import com.mibenia.composetemplate.view.ui.components.SearchBar.SearchTextField
import com.mibenia.composetemplate.view.ui.components.User.UserCell.UserCell
import unnamed.rememberUserViewModel

@Composable
fun SearchUsers(model: SearchUsersViewModel = SearchUsersViewModel.shared, navController: NavController, moreItemScope: LazyItemScope) {
    LazyColumn {

        item {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.animateContentSize()) {
                SearchTextField(model.searchString, modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp)) {
                    // Each edit passes the new text to onSearchTextChanged, while the field itself
                    // displays model.searchString.
                    model.onSearchTextChanged(it)
                }
                // The hint is visible only while isLoading is false.
                AnimatedVisibility(visible = !model.isLoading.value) {
                    Text(
                        "Search for users above",
                        Modifier.padding(16.dp), style = MaterialTheme.typography.body2, color = MaterialTheme.colors.onSurface.copy(alpha = 0.87f)
                    )
                }
                // This is the opposite condition of the hint above, so exactly one of the two is
                // visible at any time.
                AnimatedVisibility(visible = model.isLoading.value, content = ComposableSingletonsSearchUsersKt.lambda_1)
            }
        }

        // Only the first `prefix` results are shown until "Show More" is tapped
        val list = model.list.take(model.prefix.value)
        // Each result gets its own UserCell, built from a view model remembered for that user.
        items(list) { user ->
            UserCell(user.rememberUserViewModel(), navController, true)
        }

        item {
            // With 25 results and prefix 10, the link shows; once prefix reaches 25, count >
            // prefix fails and the link hides.
            AnimatedVisibility(visible = model.list.isNotEmpty() && model.list.count() > model.prefix.value) {
                    ClickableText(text = "Show More", onClick = { model.showMore() })
            }
        }
    }

    // Keyed on the current user's id, so the queries start again only when that id changes,
    // including to or from null; the safe calls skip both queries when there is no current user.
    LaunchedEffect(UserViewModel.current()?.id) {
        UserViewModel.current()?.followingListViewModel?.safeInitializeQuery()
        UserViewModel.current()?.followerListViewModel?.safeInitializeQuery()
    }
}
