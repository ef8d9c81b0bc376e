/*
 * Composable UI lets the user pick two images with the system photo picker: a profile picture with
 * an edit badge, and a "why you started" picture with a caption. Both parts create their launcher
 * during composition with rememberLauncherForActivityResult and launch it only from click
 * handlers. Each hands a picked URI to an EditProfileFormViewModel, by default the shared one. The
 * profile box shows the model's profileImage LiveData directly. The why-you-started box works out
 * a display URL through a chain of fallbacks and keeps it in remembered state that a
 * LaunchedEffect updates.
 */
package com.mibenia.composetemplate.view.ui.components.User.ProfileImage

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.mibenia.composetemplate.model.Photos.ViewModel.PhotoListViewModel
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.EditProfileFormViewModel
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.components.ClickableText

@Composable
fun ProfileImageBox(
    model: EditProfileFormViewModel = EditProfileFormViewModel.shared
) {
    // observeAsState recomposes this box each time the LiveData emits; its value is null until the
    // first emission.
    val observedImage = model.profileImage.observeAsState()

    // The picker returns null when the user cancels, so only a real selection reaches
    // newProfileImagePicked.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
        onResult = { uri: Uri? -> uri?.let(model::newProfileImagePicked) }
    )

    Box(
        modifier = Modifier.clickable {
            launchProfileImagePicker(launcher)
        },
        contentAlignment = Alignment.TopStart
    ) {
        // The observed value may be null, and it is passed on unchanged.
        ProfileImage(135, observedImage.value)
        // Aligned to the bottom-end corner of the box and nudged 1dp outward, so the badge
        // overlaps the image's edge.
        EditPfpIcon(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .offset(x = 1.dp, y = 1.dp)
        )
    }
}

/**
 * ImageOnly limits the picker to still images. Calling launch during composition fails, so this
 * runs only from the click handler.
 */
private fun launchProfileImagePicker(
    launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>
) {
    launcher.launch(
        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
    )
}


/**
 * A 45dp primary-colored circle around a 35dp white icon, which leaves a 5dp ring on every side.
 */
@Composable
fun EditPfpIcon(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .size(45.dp)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.primary),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Default.Image,
            contentDescription = "Edit Profile Image",
            modifier = Modifier.size(35.dp),
            tint = Color.White
        )
    }
}

@Composable
fun WhyYouStartedImageBox(
    modifier: Modifier = Modifier,

    model: EditProfileFormViewModel = EditProfileFormViewModel.shared


) {
    val context = LocalContext.current
    // The only value AsyncImage reads. It starts as null, so nothing is loaded until the effect
    // below has run.
    var imageUrl by remember { mutableStateOf<String?>(null) }



    // Fallback order is the picked URI, then the current user's stored image, then the photo
    // list's selected image, then a random list entry. For example, with no pick and no user image
    // but a selected photo, that photo's url wins. shuffled() runs on every recomposition, so the
    // random choice can change. The effect key only tracks whether the result is null, so a new
    // random pick does not restart the effect.
    val currentWhyYouStartedImage =
        model.whyYouStartedURI.value ?:
        UserViewModel.current()?.whyYouStartedImage
        ?: PhotoListViewModel.shared.selectedImage.value?.image?.url
        ?: PhotoListViewModel.shared.list.shuffled().firstOrNull()?.image?.url



    // context is captured here because the model's pick handler needs it alongside the URI.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
        onResult = { uri: Uri? ->
            uri?.let {
                model.newWhyYouStartedImagePicked(
                    uri = it,
                    context = context
                )
            }
        }
    )

    val whyYouStartedImageDisplay = model.whyYouStartedURI.value
    // Runs on first composition and again whenever the picked URI changes or a fallback becomes
    // available. If both the URI and the fallback are null, imageUrl keeps its previous value.
    LaunchedEffect(whyYouStartedImageDisplay, currentWhyYouStartedImage != null) {
        // Update the imageUrl whenever the URI changes
        val uri = model.whyYouStartedURI.value
        if (uri != null) {
            imageUrl = uri.toString()
        } else if (currentWhyYouStartedImage != null) {
            // If no URI is set, use the fallback image
            imageUrl = currentWhyYouStartedImage.toString()
        }

        // Called every time the effect runs, not only on first composition, so the photo list is
        // refreshed on each key change.
        PhotoListViewModel.shared.onAppear()

    }

    // Tapping anywhere on the row and tapping "Change Image" both open the same launcher.
    Row(
        modifier = modifier.clickable {
            launchWhyYouStartedImagePicker(launcher = launcher)
        },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // Crop fills the fixed 100x155dp frame; the image's aspect ratio may cut off its edges.
        AsyncImage(
            model = imageUrl,
            contentDescription = "Why You Started Inspiration",
            modifier = Modifier
                .width(100.dp)
                .height(155.dp)
                .clip(RoundedCornerShape(10.dp))
                .clipToBounds(),
            contentScale = ContentScale.Crop
        )
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Card(
                modifier = Modifier.padding(horizontal = 8.dp)
            ) {
                Caption(
                    text = "Why you started: a picture to remind you, shown behind your sober time.",
                    modifier = Modifier.padding(8.dp),
                    maxLines = 3
                )
            }

            ClickableText(
                text = "Change Image",
                onClick = {
                    launchWhyYouStartedImagePicker(launcher = launcher)
                }
            )
        }
    }
}


/**
 * Builds the same image-only request as the profile picker, but sends the result to the
 * why-you-started handler through its own launcher.
 */
private fun launchWhyYouStartedImagePicker(
    launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>
) {
    launcher.launch(
        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
    )
}
