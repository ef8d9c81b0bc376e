/*
 * Holds three composable lambdas as fields of one singleton object, so each lambda is built once
 * and the same instance can be passed around wherever it is needed. The first is Column content
 * showing a padded caption. The second shows the post-is-live modal. The third chooses its content
 * from a Boolean.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.components.LargeTitle
import com.mibenia.composetemplate.view.ui.navigation.screens.PostCreation.PostIsLiveModal
import com.mibenia.composetemplate.viewmodel.AppViewModel

internal object ComposableSingletonsHomeScreenKt {
    /**
     * The ColumnScope receiver means this lambda can only be invoked as content inside a Column.
     */
    val `lambda-1`: @Composable ColumnScope.() -> Unit = {
        Caption(
            "Pull Down To View More Stats", Modifier
                .padding(4.dp)
        )
    }

    /**
     * Reads AppViewModel.shared each time it composes, so the modal is bound to the single
     * app-wide instance rather than to one passed in.
     */
    val `lambda-2`: @Composable () -> Unit = {
        PostIsLiveModal(AppViewModel.shared.postIsLiveModalViewModel)
    }

    // Shows a party emoji when the flag is set, otherwise a down arrow
    val `lambda-3`: @Composable (Boolean) -> Unit = { collapsed ->
        if (collapsed) {
            LargeTitle("\uD83C\uDF89")
        } else {
            Icon(
                Icons.Default.ArrowDownward,
                "Arrow"
            )
        }
    }
}
