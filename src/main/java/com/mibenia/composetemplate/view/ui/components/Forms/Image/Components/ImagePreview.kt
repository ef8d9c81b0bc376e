/*
 * Builds a capturable post-image preview: ImagePreview reads the picked library image from the
 * create-post view model and works out a fallback photo URL, then hands both to SobertimePreview.
 * SobertimePreview draws one image on a white box and, unless turned off, QuoteAndSoberTime over
 * it. The capture controller wraps the whole column, so the quote overlay is part of what gets
 * captured.
 */
package com.mibenia.composetemplate.view.ui.components.Forms.Image.Components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Size
import com.mibenia.composetemplate.model.Photos.ViewModel.PhotoListViewModel
import com.mibenia.composetemplate.model.Post.ViewModel.CreatePostViewModel
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import dev.shreyaspatil.capturable.capturable
import dev.shreyaspatil.capturable.controller.CaptureController
import kotlin.random.Random

@Composable
fun ImagePreview(
    viewModel: CreatePostViewModel,
    modifier: Modifier = Modifier,
    captureController: CaptureController,
) {
    // observeAsState yields null until the LiveData holds a value, and SobertimePreview treats
    // null as "no library image" and shows the fallback photo.
    val imageState by viewModel.imageFormViewModel.photoLibraryImage.observeAsState()

    // The Unit key runs onAppear once when this preview enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.onAppear()
    }
    // The seed is remembered so each recomposition shuffles the list the same way and keeps the
    // same random photo while the list is unchanged; a fresh Random would swap the picture on
    // every recomposition.
    val randomSeed = remember { Random.nextInt() }
    // Fallback order: selected photo, the user's own image, then a random photo from the list
    val photo = PhotoListViewModel.shared.selectedImage.value
        ?.image
        ?.let {
            // If the selected image or its URL is null, the chain falls through to the next
            // source.
            it.url
        } ?: UserViewModel.current()?.whyYouStartedImage
    ?: PhotoListViewModel.shared.list.shuffled(Random(randomSeed)).firstOrNull()?.image?.url

    // animateContentSize smooths the height change when an image loads or the quote is toggled.
    Column(
        modifier = modifier
            .animateContentSize()
            .capturable(captureController),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SobertimePreview(
            library = imageState,
            photo = photo,
            model = viewModel
        )
    }
}


@Composable
fun SobertimePreview(library: String?, photo: String?, model: CreatePostViewModel?) {
    // The 400dp minimum height keeps a visible white area even when neither image is available.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .defaultMinSize(minHeight = 400.dp),
        contentAlignment = Alignment.Center,
        ) {
        // A library image wins over the fallback photo; the two branches differ in size modifier
        // and content scaling.
        library?.let {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current).data(it)
                    .size(Size(2048, 2048)).build(),
                contentDescription = "Sidekick photo",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.Crop,
            )
        } ?: run {
            if (photo != null) {
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(photo)
                        .size(Size(2048, 2048))
                        .build(),
                    contentDescription = "Sidekick photo",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillWidth,
                )
            }
        }

        // Comparing with false shows the quote when the flag is true, null, or the model is null;
        // only an explicit false hides it.
        if (model?.imageFormViewModel?.showQuote?.value != false) {
            QuoteAndSoberTime()
        }
    }
}
