/*
 * Renders one post as a feed cell: a creator header, up to two lines of text, a cropped image
 * sized from the screen width, a support-count row and, when present, a preview of the most recent
 * comment. PostCellItem builds a PostViewModel from the Post and hands it to PostImage and
 * SupportCount, and SupportCount passes it on to MostRecentComment. A local isDeleted flag, copied
 * from the view model by a LaunchedEffect, hides the whole cell once the post is marked deleted.
 * Tapping the content column gives the view model to the caller's onClick.
 */
package com.mibenia.composetemplate.view.ui.components.Post.UI

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import coil.compose.AsyncImage

import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.ViewModel.PostViewModel
import com.mibenia.composetemplate.model.Post.ViewModel.rememberPostViewModel
import com.mibenia.composetemplate.model.User.proPic
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.view.ui.components.Bold
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.components.HorizontalSpacer
import com.mibenia.composetemplate.view.ui.components.VerticalSpacer
import com.mibenia.composetemplate.view.ui.components.User.UserCell.CustomDivider

import unnamed.CreatorView
import unnamed.rememberUserViewModel

/**
 * The cell draws nothing while isDeleted is true, but the two LaunchedEffects at the end sit
 * outside that if block, so they still run.
 */
@Composable
fun PostCellItem(
    postObject: Post,
    navController: NavController,
    onClick: (PostViewModel) -> Unit
) {
    val viewModel = postObject.rememberPostViewModel()
    // When the post has no poster this is null, and the header row below stays empty.
    val posterViewModel = postObject.poster?.let { it.rememberUserViewModel() }
    // Starts false, so the cell is drawn at least once before the effect below copies the view
    // model's flag into it.
    val isDeleted = remember { mutableStateOf(false) }

    if (!isDeleted.value) {
        Box(
            modifier = Modifier.background(MaterialTheme.colorScheme.surface),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.clickable {
                    // The caller receives the view model rather than the raw Post, so it works on
                    // the same state object this cell renders.
                    onClick(viewModel)
                    SafePrint("clicked on post: ${viewModel.content}")
                },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    posterViewModel?.let {
                        CreatorView(
                            vm = posterViewModel,
                            navController = navController,
                            date = viewModel.data.createdAt,
                            modifier = Modifier.padding(horizontal = 8.dp),
                            // The poster's own data unless the poster is the signed-in user
                            o = if (posterViewModel.data.objectId != UserViewModel.current()?.data?.objectId) {
                                posterViewModel
                            } else {
                                viewModel
                            }
                        )
                    }
                }
                // Text is shown only when the post's objectId matches the current user's or its
                // data holds at least one key; otherwise post is null and content falls back to an
                // empty string.
                val post = if (
                    viewModel.data?.objectId == User.current()?.objectId
                    || viewModel.data?.keySet()?.isEmpty() == false
                ) {
                    // The cast requires data to be a Post; any other non-null type would throw
                    // ClassCastException here.
                    viewModel.data as Post?
                } else {
                    null
                }

                val content = post?.content ?: ""
                Text(
                    modifier = Modifier
                        .padding(8.dp)
                        .padding(
                            start = 0.dp,
                            top = 0.dp,
                            end = 0.dp,
                            bottom = 8.dp
                        ),
                    text = content,
                    maxLines = 2
                )

                // Height is the screen width in dp times aspectRatio, so aspectRatio acts as
                // height over width; a 400 dp wide screen with a ratio of 0.75 gives a 300 dp tall
                // image.
                PostImage(
                    post = viewModel,
                    modifier = Modifier.fillMaxWidth(),
                    height = (LocalConfiguration.current.screenWidthDp * viewModel.aspectRatio.value).dp
                )

                // The count comes from commentCount, while the view model itself is passed so the
                // row can also show the latest comment.
                SupportCount(
                    viewModel.commentCount.value,
                    viewModel,
                )

                CustomDivider()
            }
        }
    }

    // Keyed on the isDeleted value read during composition, so this reruns and copies the flag
    // whenever a recomposition sees that value change.
    LaunchedEffect(viewModel.isDeleted) {
        isDeleted.value = viewModel.isDeleted
    }

    // Keyed on id, so onPostCellAppear runs when the cell enters composition and again only if the
    // id changes.
    LaunchedEffect(viewModel.id) {
        viewModel.onPostCellAppear()
    }
}

/**
 * Uses the medium image URL when present and falls back to the full image; if both are null,
 * AsyncImage gets a null model. Crop fills the given height and cuts off whatever overflows.
 */
@Composable
fun PostImage(post: PostViewModel, height: Dp, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val url = post.medium_image?.url ?: post.image?.url
    AsyncImage(
        modifier = modifier.height(height),
        model = url,
        contentDescription = "post image",
        contentScale = ContentScale.Crop,
    )
}


/**
 * The count picks the label: any positive value shows, for example, "3 gave support" for a count
 * of 3, while zero or a negative value shows the invitation text instead.
 */
@Composable
fun SupportCount(
    count: Int,
    viewModel: PostViewModel
) {
    // remember keyed on the view model returns the same instance while that key is unchanged and
    // switches when a different view model is passed.
    val rememberedViewModel = remember(viewModel) { viewModel }
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The second padding adds 16 dp above the first, so the row sits 24 dp below the image and
        // 8 dp in from the sides.
        val rowModifier = Modifier
            .padding(8.dp)
            .padding(
                start = 0.dp,
                top = 16.dp,
                end = 0.dp,
                bottom = 0.dp
            )

        Row(
            modifier = rowModifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top

        ) {
            Icon(
                imageVector = Icons.Filled.ChatBubbleOutline,
                contentDescription = "Heart Icon",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurface
            )

            HorizontalSpacer(8)

            if (count > 0) {
                Bold("$count gave support")
            } else {
                Bold("Be the first to give support")
            }

            // The weighted spacer takes all remaining width, pushing the arrow icon to the end of
            // the row.
            Spacer(modifier = Modifier.weight(1f))

            Icon(
                imageVector = Icons.Filled.KeyboardArrowRight,
                contentDescription = "Heart Icon",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurface
            )
        }

        // Both the username and the comment must be non-null; if either one is missing, the
        // preview is left out.
        if (rememberedViewModel.notificationUsername != null && rememberedViewModel.notificationComment != null) {
            MostRecentComment(rememberedViewModel)
        }
    }

}

@Composable
private fun MostRecentComment(viewModel: PostViewModel) {
    // Without a key, this is worked out once while the composable stays in composition and is not
    // updated if the notification fields change later. An explicit picture wins, and otherwise
    // proPic() derives one from the username.
    val profilePicRemembered = remember {
        viewModel.notificationProfilePic
            ?: viewModel.notificationUsername?.let { it.proPic() }
    }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        val rowModifier = Modifier
            .padding(horizontal = 8.dp)

        Row(
            modifier = rowModifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            AsyncImage(
                model = profilePicRemembered,
                contentDescription = "notification profile pic",
                modifier = Modifier
                    .size(20.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
            )

            Column(
                modifier = Modifier.padding(8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The username is shown prefixed with @, and a null username falls back to a bare
                // @.
                Caption(
                    text = "@${viewModel.notificationUsername ?: ""}"
                )

                VerticalSpacer(4)

                // The comment text sits inside a medium-shaped card with 4 dp padding, under the
                // username caption and a 4 dp spacer.
                Card(
                    modifier = Modifier,
                    shape = MaterialTheme.shapes.medium,

                ) {
                    Caption(
                        modifier = Modifier.padding(4.dp),
                        text = viewModel.notificationComment ?: ""
                    )
                }
            }
        }
    }
}
