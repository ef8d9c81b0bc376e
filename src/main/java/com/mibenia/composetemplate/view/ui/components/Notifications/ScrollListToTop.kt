/*
 * Jumps a lazy list to its first item without animation, from inside a coroutine.
 */
package com.mibenia.composetemplate.view.ui.components.Notifications

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollListToTop(listState: LazyListState) {
    listState.scrollToItem(0)
}
