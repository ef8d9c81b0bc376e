/*
 * Renders one comment as a tappable, indented card that shows the author row, the comment text,
 * reply and reaction controls, and badge counts, and emits nothing for deleted comments. The
 * comment view model feeds every part: the author's user view model comes from its user, the body
 * from its content, and the reaction colour from its likers compared with the current user. Taps
 * go to the caller's onClick with this comment's view model. After the card is composed, a
 * launched effect keyed on the comment id calls onCommentCellAppear once for each id.
 */
package com.mibenia.composetemplate.view.ui.components.Comment

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SubdirectoryArrowRight
import androidx.compose.material.icons.outlined.AddReaction
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.mibenia.composetemplate.model.Comment.ViewModel.CommentViewModel
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.components.Badge.BadgeCountList
import com.mibenia.composetemplate.view.ui.components.EmpathyCard
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.view.ui.components.User.UserActions.BottomSheetOpenIcon

import unnamed.CreatorView
import unnamed.rememberUserViewModel

@Composable
fun CommentCellItem(
    viewModel: CommentViewModel,
    navController: NavController,
    replyDepth: Int,
    onClick: (CommentViewModel) -> Unit,
) {
    // Returning here comes before the LaunchedEffect below, so deleted comments never call
    // onCommentCellAppear.
    if (viewModel.isDeleted) {
        return
    }

    // Null when the comment data has no user; later the null becomes a reason to show the reaction
    // icon, since null differs from any current user's objectId.
    val userViewModel = viewModel.data.user?.let { it.rememberUserViewModel() }

    // Replies are indented by a single fixed step, whatever their depth
    val indent = if (replyDepth > 0) 1 else 0
    // The click lambda is remembered with onClick and viewModel as keys, so recompositions reuse
    // one lambda until either changes.
    val mod = Modifier
        .padding(start = (30 * indent).dp)
        .clickable(onClick = remember(onClick, viewModel) { { onClick(viewModel) } })

    Column(
        modifier = mod,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Only replies (depth above zero) get the arrow, matching the indent applied above.
            if (replyDepth > 0) {
                Icon(
                    imageVector = Icons.Default.SubdirectoryArrowRight,
                    contentDescription = "Reply Icon",
                    modifier = Modifier
                        .padding(top = 10.dp)
                )
            }

            EmpathyCard {
                Column(modifier = Modifier.padding(8.dp)) {
                    // The card body is only shown when the comment has a user
                    viewModel.user?.let { user ->
                        if (user is User) {
                            // This shadows the view model from the top of the function, but only
                            // inside this if block; the reaction check further down still reads
                            // the outer one.
                            val userViewModel = user.rememberUserViewModel()

                            unnamed.CreatorView(
                                vm = userViewModel,
                                navController = navController,
                                date = viewModel.data.createdAt,
                                modifier = Modifier.padding(8.dp),
                                o = if (userViewModel.data.objectId == UserViewModel.current()?.data?.objectId) viewModel else userViewModel,
                                commentRoot = viewModel
                            )
                        }

                        Row(
                            modifier = Modifier,
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A null content shows as empty text; weight(1f) lets the text take
                            // the row's width.
                            Text(
                                text = viewModel.content ?: "",
                                modifier = Modifier
                                    .weight(1f)
                            )
                        }

                        Spacer(modifier = Modifier.height(3.dp))
                        Row(
                            modifier = Modifier,
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Only top-level comments (depth 0) get a reply control.
                            if (replyDepth == 0) {
                                ReplyIcon(viewModel)
                            }
                            // The reaction icon is shown for comments by other users; for example,
                            // if both objectIds are equal, nothing is drawn here.
                            if (userViewModel?.data?.objectId != UserViewModel.current()?.data?.objectId) {
                                println("likers: ${viewModel.likers}")
                                println(viewModel.likers)
                                // Likers may hold User objects or plain strings, so both forms are
                                // checked: this branch reads each User's objectId, and a null
                                // likers list yields false.
                                val hasCurrentUserObjectId = viewModel.likers?.filterIsInstance<User>()?.mapNotNull {
                                    it.objectId
                                }?.contains(
                                    UserViewModel.current()?.id
                                ) ?: false

                                // Checks the string entries against the same current user id,
                                // again giving false when likers is null.
                                val hasCurrentUserString = viewModel.likers?.filterIsInstance<String>()?.filterNotNull()?.contains(
                                    UserViewModel.current()?.id
                                ) ?: false

                                val isLiked = hasCurrentUserObjectId || hasCurrentUserString

                                // Emoji popup Icon
                                BottomSheetOpenIcon(
                                    modalVM = remember(viewModel) { ModalViewModel.UserActionsModalViewModel(navController, viewModel) },
                                    vector = Icons.Outlined.AddReaction,
                                    modifier = Modifier.padding(8.dp),
                                    color = if (isLiked) MaterialTheme.colorScheme.primary else Color.Gray,
                                    sendBadge = true
                                )
                            }

                            // Badge counts sit in every row after the optional reply and reaction
                            // icons, even on the user's own comments.
                            BadgeCountList(navController, viewModel)
                        }
                    }
                }
            }

            // Fills the rest of the outer row's width after the card.
            Spacer(Modifier.fillMaxWidth())
        }

    }

    // Keyed on viewModel.id, so the effect restarts only when a different comment fills this cell,
    // not on every recomposition.
    LaunchedEffect(viewModel.id) {
        viewModel.onCommentCellAppear()
    }
}
