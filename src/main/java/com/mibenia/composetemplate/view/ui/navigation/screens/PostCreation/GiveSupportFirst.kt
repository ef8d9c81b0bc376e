/*
 * Shows the step a user goes through before a new post goes live: they must first give support to
 * another user's post. On first appearance it calls onGiveSupportAppear. A finding-support card
 * shows while firstPostForSupport is null; once set, that post's preview and a Give Support button
 * replace the card. A bottom sheet driven by postToSupportModal holds the post's detail screen.
 * When a comment is sent, a returned post hides the sheet, goes either to onPostCreated or back to
 * the root, and notifies AppViewModel. A returned error shows a toast. A progress bar above tracks
 * the image save and gains a check icon when it reaches exactly 1.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.PostCreation

import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.ViewModel.CreatePostViewModel
import com.mibenia.composetemplate.model.Post.ViewModel.previewViewModel
import com.mibenia.composetemplate.model.Post.ViewModel.rememberPostViewModel
import com.mibenia.composetemplate.view.ui.components.Bold
import com.mibenia.composetemplate.view.ui.components.Button.CustomButton
import com.mibenia.composetemplate.view.ui.components.Forms.LoadingIndicator
import com.mibenia.composetemplate.view.ui.components.Image.HighFive
import com.mibenia.composetemplate.view.ui.components.LargeTitle
import com.mibenia.composetemplate.view.ui.components.Modal.ReusableBottomSheet
import com.mibenia.composetemplate.view.ui.components.Post.UI.PostPreview
import com.mibenia.composetemplate.view.ui.navigation.popBackToRoot
import com.mibenia.composetemplate.view.ui.screens.navigation.PostDetail.PostDetailScreen
import com.mibenia.composetemplate.viewmodel.AppViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The start padding is applied inside the 20.dp size, so the check glyph is drawn in the remaining
 * 12.dp.
 */
internal val successIcon: @Composable (AnimatedVisibilityScope.() -> Unit) = @Composable {
    Icon(
        imageVector = Icons.Filled.Check,
        contentDescription = "Success",
        modifier = Modifier
            .size(20.dp)
            .padding(
                start = 8.dp
            )
    )
}

internal val findingSupportIndicator: @Composable (ColumnScope.() -> Unit) = @Composable {
    LoadingIndicator(text = "Finding someone for you to give support to \uD83D\uDE0C")
}

/**
 * Card with 30.dp vertical padding that holds the finding-support indicator; ProgressView renders
 * it.
 */
internal val findingSupportCard: @Composable (AnimatedVisibilityScope.() -> Unit) = @Composable {
    Card(
        modifier = Modifier.padding(
            vertical = 30.dp
        ),
        content = findingSupportIndicator
    )
}

/**
 * When the caller passes no view model, the shared instance's current value is read on each call.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GiveSupportFirstModal(
    viewModel: CreatePostViewModel = CreatePostViewModel.shared.value,
    navController: NavController,
    onPostCreated: ((Post) -> Unit)? = null
) {
    
    // Skipping the partial state makes the sheet open straight to full height.
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    
    Column(
        modifier = Modifier
            .fillMaxSize()
            .animateContentSize()
            .padding(8.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        
        HighFive(Modifier.height(100.dp))
        // The null check inside matters because AnimatedVisibility keeps composing its content
        // during the exit animation, after the preview has gone.
        AnimatedVisibility(visible = viewModel.previewViewModel() != null) {
            viewModel.previewViewModel()?.let {
                PostPreview(it)
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        )
        {
            // The saved-image progress is converted to Float for the bar; a value of 0.5 fills
            // half of it.
            LinearProgressIndicator(
                progress = viewModel.imageSaveProgress.value.toFloat(),
                modifier = Modifier.weight(1f)
            )
            // The check appears only on an exact 1f, so a value just below 1 leaves it hidden.
            AnimatedVisibility(visible = viewModel.imageSaveProgress.value.toFloat() == 1f, content = successIcon)
        }
        Column(
            modifier = Modifier
                .padding(vertical = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LargeTitle(
                text = "Give To Receive 💪",
                modifier = Modifier
                    .padding(bottom = 20.dp)
            )
            Bold(
                text = "Your post will go live after you give the following user support.\n\nShow them they're never alone 🙏",
                fontSize = 15f
            )
        }
        // This block and the next use opposite conditions on firstPostForSupport, so exactly one
        // of them is visible at a time.
        AnimatedVisibility(visible = viewModel.firstPostForSupport.value == null) {
            ProgressView()
        }
        AnimatedVisibility(visible = viewModel.firstPostForSupport.value != null) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Shows nothing if either the post or its preview view model is null.
                viewModel.firstPostForSupport.value?.let { (it.previewViewModel())?.let { it1 ->
                    PostPreview(
                        postPreviewViewModel = it1,
                    )
                } }
                
                // Only forwards the tap to the view model; whether the sheet opens is decided
                // there.
                CustomButton(
                    text = "Give Support",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 20.dp),
                    onClick = {
                        viewModel.onGiveSupportTapped()
                    }
                )
                
                // The detail view model is remembered only while a post exists, and the sheet
                // below is composed only then.
                val model2 = viewModel.firstPostForSupport.value?.let {it.rememberPostViewModel()}
                if (model2 != null) {
                    
                    // Opened and closed through postToSupportModal; the same sheet state is reused
                    // across recompositions.
                    ReusableBottomSheet(
                        modalViewModel = viewModel.postToSupportModal,
                        sheetState = state
                    )
                    {
                        // No dismiss button is passed, so the sheet's own dismissal is the way out
                        // of the detail screen.
                        PostDetailScreen(
                            navController = navController,
                            dismissButton = null,
                            viewModel = model2,
                            onCommentSent = {
                                
                                /**
                                 * When a user successfully creates a new comment/post
                                 * dismiss the modal and hand the post on, or pop back to root.
                                 */
                                viewModel.onCommentSent(navController) { post, e ->
                                    if (post != null) {
                                        // Hiding the sheet and navigating are UI work, so they are
                                        // moved onto Dispatchers.Main in the view model's scope.
                                        // That scope outlives this composable, so the work can
                                        // still run after the screen leaves composition.
                                        viewModel.viewModelScope.launch(Dispatchers.Main) {
                                            viewModel.postToSupportModal.hideSheet()
                                            // A caller-supplied onPostCreated takes the new post
                                            // instead of the default pop back to the root.
                                            if (onPostCreated != null) {
                                                onPostCreated(post)
                                            } else {
                                                navController.popBackToRoot()
                                            }
                                            AppViewModel.shared.onPostCreated() //trigger observable
                                        }
                                    }
                                    // Checked on its own, so if both a post and an error come
                                    // back, both branches run.
                                    if (e != null) {
                                        viewModel.viewModelScope.launch(Dispatchers.Main) {
                                            // Uses the NavController's context, so no other
                                            // context has to be passed in.
                                            Toast.makeText(
                                                navController.context,
                                                "Error creating post: " + e.localizedMessage,
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    }
                                }
                            }
                        )
                    }
                    
                }
                
            }
            
            
        }
    }
    // The Unit key runs this once, when the modal first enters composition, and not on
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.onGiveSupportAppear()
    }
    
}

// Shown while a post to support is being found.
@Composable
fun AnimatedVisibilityScope.ProgressView() = findingSupportCard()

