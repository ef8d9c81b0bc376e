/*
 * Builds the navigation drawer's menu as a lazy column with a tappable profile header, then a card
 * of menu rows supplied by a MenuViewModel for the given type. Tapping the header opens the
 * Profile route and then closes the drawer, inside a coroutine from the composition's scope. Row
 * taps go to the view model along with the same nav controller, scope and drawer state. The header
 * and its picture each read the current-user view model, and show placeholder text or a default
 * icon when it or its fields are null.
 */
package com.mibenia.composetemplate.view.ui.Drawer.Menu

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.Divider
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController

import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.view.ui.Drawer.Menu.ViewModel.MenuViewModel
import com.mibenia.composetemplate.view.ui.components.User.ProfileImage.ProfileImage
import com.mibenia.composetemplate.view.ui.navigation.MenuNavigationItem
import com.mibenia.composetemplate.view.ui.navigation.NavigationViewModel
import com.mibenia.composetemplate.view.ui.navigation.screens.home.rememberCurrentUserViewModel

import kotlinx.coroutines.launch

@Composable
fun MenuList(type: MenuViewModel.MenuType = MenuViewModel.MenuType.DEFAULT_HOME,
             navController: NavController = rememberNavController(), drawerState: DrawerState) {
    // remember has no keys, so the view model is built once for this composition; passing a
    // different type later keeps the first one.
    val model = remember { MenuViewModel(type) }
    // drawerState.close() suspends, so it needs a scope; this one is cancelled when MenuList
    // leaves composition.
    val coroutineScope = rememberCoroutineScope()

    LazyColumn {
        item {

            ProfileItemPlaceholder(
                onClick = {
                    SafePrint("clicked on user profile")
                    coroutineScope.launch {
                        // Navigation is requested first, then close() suspends until the drawer
                        // has closed.
                        NavigationViewModel.shared.navigateTo(navController, MenuNavigationItem.Profile.name)
                        drawerState.close()
                    }
                }
            )
        }
        item {
            Card(modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
                // A Divider is emitted before every row, so the first row has one above it and the
                // last has none below.
                model.menuItems().forEach { item ->
                    Divider()
                    // Padding comes before clickable, so the 8dp margin lies outside the tappable
                    // area.
                    Row(modifier = Modifier.padding(8.dp).clickable {
                        model.onMenuTapped(navController, item, coroutineScope, drawerState)
                    }, verticalAlignment = Alignment.CenterVertically

                    ) {
                        // The content description uses the item's name, not its displayed title.
                        Icon(
                            imageVector = item.icon,
                            contentDescription = item.name
                        )

                        Text(
                            text = item.title,
                            modifier = Modifier.padding(start = 8.dp)
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ProfileItemPlaceholder(onClick: () -> Unit = {}) {
    val userVM = rememberCurrentUserViewModel()
    Column(
        modifier = Modifier.clickable(onClick = onClick),
        horizontalAlignment = Alignment.Start
    ) {
        Card(
            modifier = Modifier
                .padding(start = 16.dp, top = 16.dp, end = 16.dp)
                .clip(CircleShape)
        ) {
            CurrentUserProPic()
        }
        Card(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp).fillMaxWidth()
        ) {
            Row(
                modifier = Modifier.padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {

                // With a username of "abc" this shows "@abc"; a null view model or null username
                // shows "User".
                Text(
                    text = userVM?.username?.let { "@$it" } ?: "User",
                    modifier = Modifier.padding(start = 8.dp)
                )
            }
        }
    }

    // This Divider sits outside the clickable Column, so tapping it does not trigger onClick.
    Divider()
}

@Composable
private fun CurrentUserProPic() {
    val model = rememberCurrentUserViewModel()
    // A null model or null imageUrl both lead to the fallback icon.
    model?.imageUrl?.let {
        ProfileImage(imageUrl = it)
    } ?: run {
        // Padding comes before background, so the filled circle is drawn inside the padding: a
        // 100dp clip minus 8dp on each side gives an 84dp tinted circle.
        Icon(
            imageVector = MenuNavigationItem.Profile.icon,
            contentDescription = "User Profile",
            modifier = Modifier
                .size(100.dp)
                .clip(CircleShape)
                .padding(8.dp)
                .background(
                    color = MaterialTheme.colorScheme.primaryContainer,
                    shape = CircleShape
                )
        )
    }
}
