/*
 * Sets up a Compose navigation graph that opens on the home screen and also offers a detail screen
 * that takes one string argument named source. Home's detail callback builds the path with
 * withArgs, so an argument "feed" gives "detail/feed", which matches the "detail/{source}" pattern
 * registered below. Navigation goes through navigateOnMainThread, and the detail screen's back
 * callback pops the back stack.
 */
package com.mibenia.composetemplate.view.ui.learning

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.mibenia.composetemplate.view.ui.learning.detail.DetailRoute
import com.mibenia.composetemplate.view.ui.learning.home.HomeRoute
import com.mibenia.composetemplate.view.ui.navigation.navigateOnMainThread

@Composable
fun AppNavigation(modifier: Modifier = Modifier, navController: NavHostController) {
    NavHost(
        navController = navController,
        startDestination = TopLevelDestination.Home.route,
        modifier = modifier,
    ) {
        composable(TopLevelDestination.Home.route) {
            HomeRoute(
                onNavigateToDetail = {
                    navigateOnMainThread(
                        navController,
                        TopLevelDestination.Detail.withArgs(it)
                    )
                }
            )
        }
        composable(
            route = "${TopLevelDestination.Detail.route}/{source}",
            arguments = listOf(navArgument("source") { type = NavType.StringType }),
        ) { navBackStackEntry ->
            navBackStackEntry.arguments?.getString("source")?.let { source ->
                DetailRoute(
                    source = source,
                    onBackClick = { navController.popBackStack() }
                )
            }
        }
    }
}
