/*
 * Lays out a user's posts as a grid of square image tiles, three per row, and tapping a tile opens
 * that post's detail screen. PostGrid walks the user view model's post list, wraps each entry with
 * rememberPostViewModel and passes it to PostGridItem. Each item sizes itself to a third of the
 * screen width and prefers the medium image URL over the full image URL. Each item also calls
 * onPostCellAppear when it enters composition or when its post id changes.
 */
package com.mibenia.composetemplate.view.ui.components.Post.UI

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.mibenia.composetemplate.model.Post.ViewModel.PostViewModel
import com.mibenia.composetemplate.model.Post.ViewModel.rememberPostViewModel
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.view.ui.navigation.NavigateToPostDetail
import com.mibenia.composetemplate.view.ui.navigation.NavigationActions

@Composable
fun PostGrid(userViewModel: UserViewModel?, navController: NavController) {
    FlowRow(modifier = Modifier
        .padding(top = 5.dp)
        .fillMaxWidth(), horizontalArrangement = Arrangement.Start, maxItemsInEachRow = 3) {
        // A null user view model leaves the row empty.
        userViewModel?.let { userModel ->
            userModel.postListViewModel.list.forEach {
                val model = it.rememberPostViewModel()
                PostGridItem(post = model, navController)
            }
        }
    }
}

@Composable
fun PostGridItem(post: PostViewModel, navController: NavController) {
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    // The tile width matches maxItemsInEachRow = 3. For example, a 390 dp screen gives 130 dp
    // square tiles, and the row's padding is not subtracted.
    val itemWidth = screenWidth / 3

    // Deleted posts draw no tile but still run the appear effect below.
    if(post.isDeleted.not()){
        Box(
            modifier = Modifier
                .width(itemWidth)
                .height(itemWidth)
                .clickable {
                    NavigationActions.NavigateToPostDetail(post.data, navController)
                }
        ) {
            // Stays empty when neither the medium image nor the full image has a URL.
            var url: String = ""
            // The full image is consulted only when the medium image or its URL is null.
            post.medium_image?.url?.let { imageUrl ->
                url = imageUrl
            } ?: run {
                post.image?.url?.let {
                    url = it
                }
            }
            AsyncImage(
                model = url,
                contentDescription = "post image",
                placeholder = ColorPainter(MaterialTheme.colorScheme.surfaceContainerLow),
                contentScale = ContentScale.Crop
            )
        }
    }
    // Keyed on the post id, so the call repeats only when this slot shows a different post.
    LaunchedEffect(key1 = post.id) {
        post.onPostCellAppear()
    }
}
