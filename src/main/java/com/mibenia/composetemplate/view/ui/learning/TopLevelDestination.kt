/*
 * A closed set of screens, each with a display title and a base route.
 */
package com.mibenia.composetemplate.view.ui.learning

sealed class TopLevelDestination(val title: String, val route: String) {
    data object Home : TopLevelDestination("Home", "home")
    data object Detail : TopLevelDestination("Detail", "detail")

    /**
     * Adds each argument's toString as a path segment, so Detail.withArgs("a", 2) yields
     * "detail/a/2"; with no arguments it returns the bare route.
     */
    fun withArgs(vararg args: Any): String {
        return buildString {
            append(route)
            args.forEach {
                append("/$it")
            }
        }
    }
}
