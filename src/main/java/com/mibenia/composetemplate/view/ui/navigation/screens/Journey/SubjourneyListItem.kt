/*
 * Wraps a header composable that, when invoked in a lazy item scope, is simply rendered.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.Journey

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class SubjourneyListItem(
    private val header: @Composable() (() -> Unit)
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        header()
    }

}
