/*
 * Gives composables the provider's current skeleton view model as state, so callers recompose when
 * it changes.
 */
@file:JvmName("SkeletonViewModelKt")

package com.mibenia.composetemplate.model.Notion.Page.Skeleton.ViewModel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.snapshotFlow

@Composable
fun rememberSkeletonViewModel(): SkeletonViewModel? {
    val skeletonViewModel by produceState<SkeletonViewModel?>(null) {
        // This re-emits whenever the state read inside changes. Callers get null until the first
        // emission.
        snapshotFlow {
            DefaultSkeletonProvider.defaultSkeletonViewModel
                .value as SkeletonViewModel?
        }.collect {
            value = it
        }
    }

    return skeletonViewModel
}
