package com.mibenia.composetemplate.view.ui.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NavigationViewModel : ViewModel() {
    companion object {
        /**
         * Every caller of shared gets this single instance.
         */
        val shared = NavigationViewModel()
    }


    var selectedItem by mutableStateOf(0)
    var currentRoute by mutableStateOf(MenuNavigationItem.Home.name)

    val items = listOf(
        MenuNavigationItem.Home,
        MenuNavigationItem.Chats,
        MenuNavigationItem.CreatePost,
        MenuNavigationItem.Resources,
        MenuNavigationItem.Profile
    )

    fun navigateTo(navController: NavController, route: String) {

        // The launch returns at once, so currentRoute and selectedItem are set before navigate
        // runs.
        viewModelScope.launch(Dispatchers.Main) {
            navController.navigate(route) {
                // Pop up to the start destination of the graph to
                // avoid building up a large stack of destinations
                // on the back stack as users select items

                navController.graph.startDestinationRoute?.let { startRoute ->
                    popUpTo(startRoute) {
                        // Saving state here, with restoreState below, keeps each item's back stack
                        // across switches.
                        saveState = true
                    }
                }

                // Avoid multiple copies of the same destination when
                // reselecting the same item
                launchSingleTop = true
                // Restore state when reselecting a previously selected item
                restoreState = true
            }

        }
        currentRoute = route
        // This is -1 when the route matches no menu item name.
        selectedItem = items.indexOfFirst { it.name == route }
    }

}
