/*
 * Draws a preview row for a post: a 75dp rounded thumbnail, an overlapping profile image, and a
 * column with the author's handle above the post text in a card. Public posts load their thumbnail
 * from a URL, while drafts draw a bitmap they already hold. Author details come from a user view
 * model built from the post's user, which is told it has appeared through a launched effect.
 */
package com.mibenia.composetemplate.view.ui.components.Post.UI

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.mibenia.composetemplate.model.Post.ViewModel.PostPreviewViewModel
import com.mibenia.composetemplate.view.ui.components.Bold
import com.mibenia.composetemplate.view.ui.components.CaptionWhite
import com.mibenia.composetemplate.view.ui.components.User.ProfileImage.ProfileImage

import unnamed.rememberUserViewModel

@Composable
fun PostPreview(postPreviewViewModel: PostPreviewViewModel) {
    // When the post has no user this is null, so the profile image and handle fall back to empty
    // strings.
    val userViewModel = postPreviewViewModel.user?.rememberUserViewModel()

    Box(
        modifier = Modifier.padding(vertical = 16.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Box(
            modifier = Modifier
                .size(75.dp)
                .clip(RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            when (postPreviewViewModel) {
                is PostPreviewViewModel.Public -> {
                    AsyncImage(
                        model = postPreviewViewModel.url, contentDescription = "Post Image",
                        contentScale = ContentScale.Crop
                    )
                }

                is PostPreviewViewModel.Draft -> {
                    Image(
                        bitmap = postPreviewViewModel.imageBitmap, contentDescription = "draft"
                    )
                }
            }
        }

        // The 50dp start padding places this inside the 75dp thumbnail, overlapping its last 25dp;
        // the Box draws it on top because it comes later.
        ProfileImage(size = 50, imageUrl = userViewModel?.imageUrl ?: "", modifier = Modifier.padding(start = 50.dp))
        // 110dp clears the profile image's right edge (50 + 50) with a 10dp gap.
        Column(
            modifier = Modifier.padding(start = 110.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A username "ann" shows as "@ann"; a null username gives an empty label.
            Bold(userViewModel?.username?.let { "@$it" } ?: "", Modifier.padding(bottom = 8.dp))
            Card {
                CaptionWhite(
                    postPreviewViewModel.content ?: "", modifier = Modifier.padding(8.dp)
                )
            }
        }
    }

    // Keyed on the view model, so onAppear runs again only when that instance changes, and not at
    // all while it is null.
    LaunchedEffect(userViewModel) {
        userViewModel?.onAppear()
    }
}
