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

@Composable
fun RootNavigation(navController: NavHostController, model: NavigationViewModel = NavigationViewModel.shared) {
    Root.shared = navController
    Scaffold(
        bottomBar = {
            NavigationBar {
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
