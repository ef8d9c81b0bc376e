/*
 * Renders one user from the search results as a lazy-list item that fades in or out with the
 * search view model's state. It gets a per-user view model, then draws the user content inside
 * AnimatedVisibility, using the ColumnScope it was given.
 */
package com.mibenia.composetemplate.view.ui.components.Notifications

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.view.ui.components.User.Search.SearchUsersViewModel
import unnamed.rememberUserViewModel

internal class NotificationsListSearchItem(
    private val items: List<User>,
    private val scope: ColumnScope,
    private val searchViewModel: SearchUsersViewModel,
    private val navController: NavController
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        item: LazyItemScope,
        index: Int
    ) {
        // The view model is obtained before the visibility check, so it exists even while the row
        // is hidden.
        val vm = items[index].rememberUserViewModel()
        // This makes AnimatedVisibility use the stored column scope rather than the lazy item
        // scope.
        with( scope){
            AnimatedVisibility (
                visible = searchViewModel.listIsVisible.value && searchViewModel.searchString.value.isNotEmpty(),
                enter = fadeIn(), exit =  fadeOut()) {
                NotificationsListSearchUserContent(vm, navController)
            }
        }
    }
}
