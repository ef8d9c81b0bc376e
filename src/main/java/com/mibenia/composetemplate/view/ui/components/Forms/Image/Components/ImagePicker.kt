/*
 * Shows a tappable "View All" header above a horizontal row of photo thumbnails drawn from the
 * view model's list. Tapping the header calls onViewAllTapped, and tapping a thumbnail passes that
 * photo to onImagePickedImage. The model's onAppear runs once when the picker first enters
 * composition.
 */
package com.mibenia.composetemplate.view.ui.components.Forms.Image.Components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.mibenia.composetemplate.model.Photos.ViewModel.PhotoListViewModel
import com.mibenia.composetemplate.view.ui.components.Bold

/**
 * Callers that omit the argument all share the one PhotoListViewModel.shared instance.
 */
@Composable
fun ImagePicker(model: PhotoListViewModel = PhotoListViewModel.shared) {

    Column (
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        val modifier = Modifier.padding(horizontal = 8.dp).padding(top = 20.dp).padding(bottom = 8.dp)
        Bold(
            text = "Default Images: View All",
            modifier = modifier.clickable {
                model.onViewAllTapped()
            },
            true
        )

        LazyRow {
            // Each photo becomes its own unkeyed item, so items are identified only by their
            // position in the list.
            model.list.forEach { photo ->
                item {

                    // Padding is applied after the size, so each image occupies 84dp (100 - 2×8)
                    // inside a 100dp cell, and the rounded clip applies to that inner square.
                    val modifier = Modifier
                        .size(100.dp) // Set the desired size of the square
                        .padding(8.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(MaterialTheme.colorScheme.surface, shape = RoundedCornerShape(16.dp))

                    AsyncImage(
                        model = photo.image?.url,
                        contentDescription = photo.name,
                        contentScale = ContentScale.Crop,
                        modifier = modifier.clickable {
                            // user tapped on this one
                            model.onImagePickedImage(photo)
                        }
                    )
                }
            }
        }
    }

    // MARK: - View Did Load
    LaunchedEffect(Unit) {
        // Keyed on Unit, this does not rerun on recomposition, only when the picker leaves
        // composition and comes back.
        model.onAppear()
    }
}
