/*
 * Wraps a screen in a modal navigation drawer and adds a floating menu button that opens and
 * closes it. MainDrawer creates the drawer state, which starts closed, and a coroutine scope, and
 * passes the same navigation controller to both the drawer items and the screen content. The
 * content and the button share a top-start Box, and the button is drawn after the content so it
 * sits on top of it.
 */
package com.mibenia.composetemplate.view.ui.Drawer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.mibenia.composetemplate.view.ui.navigation.screens.home.HomeScreen
import kotlinx.coroutines.launch

/**
 * The default content renders HomeScreen with the controller parameter, so callers can leave
 * content out and still get a working screen.
 */
@Composable
fun MainDrawer (
    controller: NavHostController = rememberNavController(),
    drawerContent: @Composable (NavHostController, DrawerState) -> Unit,
    content: @Composable (NavHostController) -> Unit = { HomeScreen(controller) }
){

    // open and close are suspend calls that run the animation, so the click handler launches them
    // in this scope, which is cancelled when MainDrawer leaves the composition.
    val scope = rememberCoroutineScope()
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)

    ModalNavigationDrawer(
        drawerContent = {
            ModalDrawerSheet(modifier = Modifier.fillMaxWidth(.7f)) {
               // Passing drawerState to the items lets them call close, for example after they
               // navigate.
               drawerContent(controller, drawerState)
            }
        },
        drawerState = drawerState
    ) {
        Box(
            modifier = Modifier
                .padding(
                    PaddingValues(
                        start = 0.dp,
                        top = 0.dp,
                        end = 0.dp,
                    )
                ),
            contentAlignment = Alignment.TopStart
        ) {

            //Screen Content
            content(controller)

            //Drawer Open Button
            Box(
                modifier = Modifier
                    .padding(8.dp)
                    .size(50.dp),
                contentAlignment = Alignment.TopStart
            ) {
                FloatingActionButton(
                    onClick = {
                        // Toggle the drawer between open and closed
                        scope.launch {
                            // isOpen is read when the coroutine starts, and either branch suspends
                            // until its animation finishes.
                            if (drawerState.isOpen) {
                                drawerState.close()
                            } else {
                                drawerState.open()
                            }
                        }
                    }
                ) {
                    // Screen readers use contentDescription as the label for this button, which
                    // shows only an icon.
                    Icon(
                        imageVector = Icons.Filled.Menu,
                        contentDescription = "Menu",
                    )
                }
            }
        }
    }
}
