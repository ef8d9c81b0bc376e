/*
 * Builds the app's outer Scaffold: a bottom bar drawn from NavigationViewModel's items, a floating
 * journey button, and AppNavigation inside the content area padded clear of both. It also stores
 * the controller in Root.shared so code outside this tree, such as the UI tests, can navigate with
 * it.
 */
package com.mibenia.composetemplate.view.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.mibenia.composetemplate.view.ui.components.Journey.JourneyButton

@Composable
fun RootNavigation(navController: NavHostController, model: NavigationViewModel = NavigationViewModel.shared) {
    // This runs on every recomposition, so Root.shared always holds the controller most recently
    // passed in.
    Root.shared = navController
    // Reading the back stack as state recomposes the scaffold on each navigation; route is null
    // until a destination exists.
    val route = navController.currentBackStackEntryAsState().value?.destination?.route
    Scaffold(
        // How-are-you-feeling: the button and the sheet it opens, on the bottom bar's screens (on the
        // others it would cover their own send buttons).
        floatingActionButton = { if (model.items.any { it.name == route }) JourneyButton(navController = navController) },
        bottomBar = {
            NavigationBar {
                // An item is highlighted when model.selectedItem equals its index, not by matching
                // the current route, and tapping it goes through the view model's navigateTo.
                model.items.forEachIndexed { index, item ->
                    NavigationBarItem(
                        selected = model.selectedItem == index,
                        onClick = { model.navigateTo(navController, item.name) },
                        icon = { Icon(item.icon, contentDescription = item.title) },
                        label = { Text(item.title) }
                    )
                }
            }
        }
    ) { innerPadding ->
        Box(Modifier.padding(innerPadding)) {
            AppNavigation(controller = navController)
        }
    }
}
