/*
 * Holds shared key strings and the navigation argument list for routes that take a post id.
 */
package com.mibenia.composetemplate.utility

import androidx.navigation.NamedNavArgument
import androidx.navigation.NavType
import androidx.navigation.navArgument

object Constants {
  const val API_BASE_URL = "API_BASE_URL"
  const val SOURCE = "source"

  val postIdArgument: List<NamedNavArgument> = listOf(
    navArgument("postId") {
      type = NavType.StringType
    }
  )
}
