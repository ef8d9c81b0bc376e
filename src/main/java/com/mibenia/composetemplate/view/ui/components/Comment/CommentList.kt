/*
 * Renders a view model's comments in a top-aligned column, in the order sortedList() returns, each
 * as a CommentCellItem given its own view model, reply depth and a click handler that only prints
 * the comment text. After composition, it calls the optional scrollToEnd callback whenever the
 * list size changes.
 */
package com.mibenia.composetemplate.view.ui.components.Comment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.Comment.ViewModel.CommentListViewModel
import com.mibenia.composetemplate.model.Comment.ViewModel.CommentViewModel
import com.mibenia.composetemplate.model.Comment.ViewModel.sortedList
import com.mibenia.composetemplate.utility.SafePrint

@Composable
fun CommentList(
  viewModel: CommentListViewModel,
  navController: NavController,
  scrollToEnd: (suspend () -> Unit)? = null
) {
  Column(
    modifier = Modifier,
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    val sorted = viewModel.sortedList()
    sorted.forEach { it: Comment ->
      val model = it.rememberCommentViewModel()
      // A comment with no reply depth is passed as depth 0.
      val replyDepth = it.replyDepth?: 0
      // Keyed on the comment, so the cell keeps the same handler across recompositions.
      val onClick = remember(it) { { _: CommentViewModel ->
        SafePrint("clicked on comment: ${it.content}")
      }}
      CommentCellItem(model, navController, replyDepth, onClick)
    }
  }

  // Runs once on entry, then only when the count changes, not when existing comments are edited; a
  // null callback does nothing.
  LaunchedEffect(viewModel.list.size) {
    scrollToEnd?.invoke()
  }
}
