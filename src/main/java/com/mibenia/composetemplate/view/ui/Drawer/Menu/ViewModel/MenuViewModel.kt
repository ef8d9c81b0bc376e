/*
 * Supplies the drawer's menu items for a menu type and handles a tap on one of them. A tap either
 * shows full sober stats through the shared home view model or navigates by the item's name, and
 * then closes the drawer.
 */
package com.mibenia.composetemplate.view.ui.Drawer.Menu.ViewModel

import androidx.compose.material3.DrawerState
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController

import com.mibenia.composetemplate.view.ui.navigation.MenuNavigationItem
import com.mibenia.composetemplate.view.ui.navigation.navigateOnMainThread
import com.mibenia.composetemplate.view.ui.navigation.screens.home.HomeScreenViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MenuViewModel(val menuType: MenuType): ViewModel()
{
    enum class MenuType {DEFAULT_HOME}

    val showProfile = true

    fun onMenuTapped(navController: NavController, menuNavigationItem: MenuNavigationItem, scope: CoroutineScope, drawerState: DrawerState)
    {
        // Tapping this item shows the stats view instead of navigating by the item's name.
        if (menuNavigationItem == MenuNavigationItem.FullSoberTimeView)
        {
            scope.launch {
                HomeScreenViewModel.shared.showFullSoberStats()
            }
        } else
        {
            scope.launch {
                navController.navigateOnMainThread(menuNavigationItem.name)
            }
        }
        // This is launched separately, so closing the drawer does not wait for the action above to
        // finish.
        scope.launch {
            drawerState.close()
        }
    }

    fun menuItems(): List<MenuNavigationItem>
    {
        // Because this when is exhaustive, a new MenuType needs its own item list here.
        return when(this.menuType)
        {
            MenuType.DEFAULT_HOME ->
            {
                listOf(MenuNavigationItem.EditProfile, MenuNavigationItem.ZoomMeeting, MenuNavigationItem.FullSoberTimeView, MenuNavigationItem.TopUser)
            }
        }
    }
}
