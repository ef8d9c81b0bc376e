/*
 * Keeps one reusable lazy-list item lambda that emits a blank 90 dp spacer, adding a fixed-height
 * gap wherever it is used as list item content.
 */
package com.mibenia.composetemplate.view.ui.screens.navigation.PostDetail

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsPostDetailScreenKt {
    val `lambda-1`: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            Modifier.height(
                90.dp
            )
        )
    }
}
