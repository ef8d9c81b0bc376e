/*
 * Renders a comment entry form made of a loading row, a divider, an optional "Replying to" banner
 * and a text field bound to the view model's keyboardViewModel. Each part reads
 * CommentFormViewModel values through .value during composition. The banner's cancel icon sets
 * replyingComment to null, and CommentForm's null check then leaves the banner out.
 */
package com.mibenia.composetemplate.view.ui.components.Forms

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.utility.TextLimit
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.CommentFormViewModel
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.components.User.UserCell.CustomDivider
import com.mibenia.composetemplate.view.ui.components.keyboards.CustomTextField

import unnamed.rememberUserViewModel

@Composable
fun CommentForm(viewModel: CommentFormViewModel) {
  // animateContentSize animates the column's height when the loading row or the reply banner
  // appears or disappears.
  Column(
    modifier = Modifier
      .animateContentSize()
      .background(MaterialTheme.colorScheme.surface)
      .fillMaxWidth(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    Row(
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top
    ) {
      // AnimatedVisibility animates the loading row in and out, following isLoading() on each
      // composition.
      AnimatedVisibility(visible = viewModel.isLoading().value) {
        LoadingIndicator()
      }
    }

    CustomDivider()

    // The banner shows only while replyingComment holds a comment; null hides it.
    if (viewModel.replyingComment.value != null) {
      ReplyingComment(viewModel)
    }
    Row(modifier = Modifier
      .fillMaxWidth(),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top) {
      // weight(1f) gives the field all remaining row width after padding, and
      // TextLimit.type.COMMENT selects the limit type passed to the field.
      CustomTextField(
        model = viewModel.keyboardViewModel, modifier = Modifier
          .weight(1f)
          .padding(8.dp)
          .background(MaterialTheme.colorScheme.surface),
        type = TextLimit.type.COMMENT
      )
    }
  }
}

@Composable
fun LoadingIndicator(text: String = "Loading...") {
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .padding(16.dp),
    horizontalArrangement = Arrangement.SpaceBetween,
    verticalAlignment = Alignment.CenterVertically
  ) {
    Caption(text = text)
    CircularProgressIndicator(
      modifier = Modifier.size(28.dp)
    )
  }
}
@Composable
fun ReplyingComment(viewModel: CommentFormViewModel) {
  // If the comment, its user or the resolved view model is null, this falls back to an empty
  // string, so only "Replying to " is shown.
  val replyUserUsername = viewModel.replyingComment.value?.user?.rememberUserViewModel()?.username ?: ""
  // Two spans keep the prefix in onBackground and draw the username in the primary color.
  val replyingToText = buildAnnotatedString {
    withStyle(style = SpanStyle(color = MaterialTheme.colorScheme.onBackground)) {
      append("Replying to ")
    }
    withStyle(style = SpanStyle(color = MaterialTheme.colorScheme.primary)) {
      append(replyUserUsername)
    }
  }

  Row(
    modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top
  ) {
    Icon(
      imageVector = Icons.Default.Cancel,
      contentDescription = "Cancel",
      modifier = Modifier.clickable {
        // Clearing the reply target here removes this banner on the next composition of
        // CommentForm.
        viewModel.replyingComment.value = null
      }
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(
      text = replyingToText,
    )

  }
}
