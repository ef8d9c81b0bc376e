/*
 * Shows the photo list of a PhotoListViewModel as an image grid and lets the user preview one
 * photo full-screen before choosing it. The grid and the overlay share one piece of state,
 * viewModel.tempSelectedImage. Tapping a grid cell sets it. While it is non-null the overlay is
 * visible and the grid is blurred. Closing the overlay sets it back to null. The Select button
 * passes its current value to viewModel.onImagePickedImage, and DefaultImages loads the list
 * through onAppear when it first appears.
 */
package com.mibenia.composetemplate.view.ui.components.Forms.Image.Components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.mibenia.composetemplate.model.Photos.ViewModel.PhotoListViewModel
import com.mibenia.composetemplate.view.ui.components.Button.CustomButton

@Composable
fun DefaultImages(
    viewModel: PhotoListViewModel = PhotoListViewModel.shared
) {
    // Keyed on Unit, so onAppear runs once when this composable enters composition rather than on
    // every recomposition.
    LaunchedEffect(Unit) {
        viewModel.onAppear()
    }

    // Box stacks its children, so the overlay declared after the grid is drawn on top of it.
    Box(modifier = Modifier
        .fillMaxSize()
        .animateContentSize(), contentAlignment = Alignment.TopStart){
        // Adaptive(150.dp) fits as many columns as allow at least 150dp each and shares the
        // leftover width among them; a 360dp-wide screen gets 2 columns of 180dp.
        LazyVerticalGrid(
            modifier = Modifier.blur(if(viewModel.tempSelectedImage.value != null) 20.dp else 0.dp),
            columns = GridCells.Adaptive(150.dp),
        ) {
            // Adds one grid item per list entry, without keys, so items are identified by their
            // position.
            viewModel.list.forEach {
                item{
                    Column(modifier = Modifier
                        .fillMaxHeight()
                        .clickable {
                            // Only stores the tapped photo as the pending choice; nothing is
                            // picked until Select is pressed in the overlay.
                            viewModel.tempSelectedImage.value = it
                        },
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start)
                    {
                        // The cell keeps its 300dp height and crops the photo to fill the cell
                        // width, even when image or its url is null and the model is therefore
                        // null.
                        AsyncImage(
                            model = it.image?.url,
                            contentDescription = it.name,
                            modifier = Modifier
                                .height(300.dp)
                                .fillMaxWidth(),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
            }
        }
        // Fades the overlay in when a photo is selected and out when the selection is cleared.
        AnimatedVisibility(visible = viewModel.tempSelectedImage.value != null,
            enter = fadeIn(),
            exit = fadeOut()) {
            FullScreenImage(viewModel = viewModel)
        }
    }
}

/**
 * Reads tempSelectedImage for both the preview and the Select action, so it is meant to be shown
 * only while that value is set.
 */
@Composable
fun FullScreenImage(viewModel: PhotoListViewModel){
    // The translucent backdrop covers the whole area, and a tap on it that no clickable child
    // consumes clears the selection, which hides the overlay.
    Box(modifier = Modifier
        .fillMaxSize()
        .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f))
        .animateContentSize()
        .clickable {
            viewModel.tempSelectedImage.value = null
        },
        contentAlignment = Alignment.TopStart
    ){
        Column(modifier = Modifier
            .fillMaxHeight()
            .padding(16.dp)
            .animateContentSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Row(modifier = Modifier
                .fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top) {
                // Clears the selection in the same way as a tap on the backdrop.
                Icon(imageVector = Icons.Default.Close, contentDescription = "Close",
                    modifier = Modifier
                        .padding(vertical = 8.dp)
                        .size(25.dp)
                        .clickable {
                            viewModel.tempSelectedImage.value = null
                        },
                    tint = Color.White)
            }
            // Has no fixed height: the image spans the column width, is clipped to rounded
            // corners, and its height follows the loaded picture.
            AsyncImage(
                model = viewModel.tempSelectedImage.value?.image?.url,
                contentDescription = "",
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .fillMaxWidth()
                    .animateContentSize(),
            )
            CustomButton(text = "Select", modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp)) {
                // Hands the current pending selection to the view model as the picked image.
                viewModel.onImagePickedImage(viewModel.tempSelectedImage.value)
            }
        }
    }
}
