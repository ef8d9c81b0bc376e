/*
 * Holds one shared composable lambda that draws the filled Menu icon, kept as a single `val` on an
 * object so the same instance is reused rather than rebuilt.
 */
package com.mibenia.composetemplate.view.ui.Drawer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$DrawerKt` {
	// Menu icon shown in the drawer's navigation button
	@Suppress("UNCHECKED_CAST")
	internal val lambda_1: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1858932917, false, @Composable {
            // The "Menu" content description is what accessibility services read aloud for this
            // icon.
            Icon(
                imageVector = Icons.Filled.Menu,
                contentDescription = "Menu",
            )
        }) as Function2<Composer, Int, Unit>
}
