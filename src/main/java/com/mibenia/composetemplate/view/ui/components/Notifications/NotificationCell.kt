/*
 * Draws one notification row: an avatar and an overlapping post thumbnail, an "@username" line
 * over the first comment's text, and a read/unread indicator stamped with the last comment date.
 * The post is wrapped in a post view model, and its optional first comment in a comment view model
 * and then a commenter user view model. Each image and text slot reads the post view model first
 * and falls back to the comment side. A keyed effect then tells both view models that the cell has
 * appeared.
 */
package com.mibenia.composetemplate.view.ui.components.Notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.model.Comment.ViewModel.CommentViewModel
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.ViewModel.rememberCheckIfRead
import com.mibenia.composetemplate.model.Post.ViewModel.rememberPostViewModel
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.components.HorizontalSpacer
import com.mibenia.composetemplate.view.ui.components.Message.NewMessageIndicator
import com.mibenia.composetemplate.view.ui.components.Post.UI.PostImage
import com.mibenia.composetemplate.view.ui.components.User.ProfileImage.ProfileImage
import com.mibenia.composetemplate.view.ui.components.User.UserCell.CustomDivider

import java.util.Date

import kotlinx.coroutines.runBlocking

import unnamed.rememberUserViewModel

@Composable
fun NotificationCell(
    notification: Post,
    modifier: Modifier = Modifier
) {
    // Computed only once, because remember has no key here, and runBlocking suspends the composing
    // thread until the protected view model answers.
    val notificationUsername = remember {
        runBlocking {
            val protectedViewModel = notification.protectedViewModel()
            // Fall back to the post itself when it belongs to the current user or has loaded data
            protectedViewModel.notificationUsername
                ?: if (notification.objectId == User.current()?.objectId || !notification.keySet().isEmpty()) {
                    notification as? Post
                } else {
                    null
                }?.notificationUsername
        }
    }

    // With no first comment, the comment and commenter view models stay null, so every
    // comment-based fallback below yields null or an empty string.
    val firstComment = notification.firstComment
    val commentViewModel: CommentViewModel? = firstComment?.rememberCommentViewModel()
    val commentUserViewModel =
        commentViewModel?.user?.let { it.rememberUserViewModel() }

    val viewModel = notification.rememberPostViewModel()

    // Delegating to the remembered State makes this row recompose whenever the read status
    // changes.
    val checkInfo by viewModel.rememberCheckIfRead()

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(contentAlignment = Alignment.TopStart) {
                // Prefers the post view model's picture; if that is null the commenter's image is
                // used, and if both are null ProfileImage gets null.
                ProfileImage(
                    size = 50,
                    imageUrl = viewModel.notificationProfilePic ?: commentUserViewModel?.imageUrl,
                    modifier = Modifier
                        .size(50.dp)
                        .background(
                            Color.LightGray.copy(alpha = 0.2f), // Light gray at 20% opacity
                            CircleShape // Ensures the background is circular
                        )
                )
                // Box stacks its children, so the spacer pushes the thumbnail right from the
                // avatar's start and the two images share the same corner.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    HorizontalSpacer(width = 40)
                    PostImage(
                        post = viewModel,
                        modifier = Modifier
                            .size(50.dp)
                            .clip(RoundedCornerShape(8.dp)),
                        height = 50.dp
                    )
                }
            }

            // weight(1f) takes the leftover width, which keeps the indicator pinned to the row's
            // end.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // Tries the post's notification username, then the commenter's name; if both are
                // null the text is just "@".
                Text(text = "@${viewModel.notificationUsername ?: commentViewModel?.username ?: ""}")
                Caption(
                    text = commentViewModel?.content ?: "",
                    modifier = Modifier.padding(top = 8.dp),
                    maxLines = 2
                )

            }
            NewMessageIndicator(
                isMessageRead = checkInfo,
                createdAt = viewModel.lastCommentDate.value ?: Date()
            )
        }
        CustomDivider()
    }

    // Notify the view models that the cell has appeared
    LaunchedEffect(key1 = viewModel.id) {
        viewModel.onPostCellAppear()
        commentViewModel?.onAppear()
    }
}
