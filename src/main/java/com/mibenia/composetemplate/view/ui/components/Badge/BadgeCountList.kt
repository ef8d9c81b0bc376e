package com.mibenia.composetemplate.view.ui.components.Badge

import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import com.mibenia.composetemplate.model.Badge.BadgeType
import com.mibenia.composetemplate.model.Comment.ViewModel.CommentViewModel

/** The comment's badges as a row of count chips; badges nobody sent show nothing. */
@Composable
fun BadgeCountList(navController: NavController, commentVM: CommentViewModel) {
    LazyRow {
        items(BadgeType.badgeList) { type ->
            BadgeCountView(navController, commentVM, type)
        }
    }
}
