/*
 * Shows a clickable card with a "Reply" label and a comment icon for one comment. It looks up the
 * view model of the comment's parent post. The label counts the replies found in that post's
 * comment list, and a click stores this comment as the one being replied to in the post's keyboard
 * view model. With no parent, the card shows plain "Reply" and a click changes nothing.
 */
package com.mibenia.composetemplate.view.ui.components.Comment

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.InsertComment
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.model.Comment.ViewModel.CommentViewModel
import com.mibenia.composetemplate.model.Comment.ViewModel.commentsThatAreReplies
import com.mibenia.composetemplate.model.Post.ViewModel.PostViewModel
import com.mibenia.composetemplate.model.Post.ViewModel.rememberPostViewModel
import com.mibenia.composetemplate.view.ui.components.Bold

@Composable
fun ReplyIcon(commentVM: CommentViewModel) {
  // Null when the comment has no parent, which makes the reply count and the click assignment
  // below skip through their safe calls.
  val model: PostViewModel? = commentVM.data.parent?.rememberPostViewModel()

  fun replyText(): String {
    var text = "Reply"
    val list = model?.commentsListViewModel?.let {
      commentVM.data.commentsThatAreReplies(it)
    }
    list?.size?.let {
      // The count is appended only above 1, so 3 replies gives "Reply (3)", while 0 or 1 stays
      // "Reply".
      if (it > 1) {
        text += " (" + it + ")"
      }
    }

    return text
  }

  // Rebuilt only when the post model or comment view model changes.
  val onClick = remember(model, commentVM) {{
    model?.commentKeyboardViewModel?.replyingComment?.value = commentVM.data
  }}

  Card(
    modifier = Modifier.clickable(
      onClick = onClick,
    )
  ) {
    Row(
      modifier = Modifier.padding(horizontal = 5.dp),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.CenterVertically
    ) {
      Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
      ) {
        // replyText() reruns on each recomposition, so the count follows the current comment list.
        Bold(replyText())
      }
      Icon(
        imageVector = Icons.Default.InsertComment,
        contentDescription = "Reply Icon",
        modifier = Modifier.padding(8.dp))

    }
  }
}
