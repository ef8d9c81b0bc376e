/*
 * Shows a review-request dialog once the user has viewed more posts than a configured threshold,
 * and logs each step to analytics. LoveSoberSidekickPopup is a stateless dialog: each of its two
 * buttons runs its own callback and then the shared dismiss callback, so the dismiss handler runs
 * after every button press as well as on an outside tap or back press. ShowSoberSidekickPopUp owns
 * the visibility flag. An effect keyed on the view count and threshold turns the flag on, the
 * callbacks turn it off, and a second effect logs each time the dialog becomes visible.
 */
package com.mibenia.composetemplate.view.ui.components.PopUp

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.MainActivity
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.Notion.Page.Skeleton.ViewModel.rememberSkeletonViewModel
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.inAppReview
import com.mibenia.composetemplate.model.User.optOutOfReview
import com.mibenia.composetemplate.view.ui.components.Button.CustomButton
import com.mibenia.composetemplate.view.ui.components.Button.SecondaryButton
import com.mibenia.composetemplate.view.ui.navigation.screens.home.rememberCurrentUserViewModel

/**
 * A round 75 dp avatar used as the dialog title; any modifier a caller passes is applied before
 * the clip and the fixed size.
 */
@Composable
fun ChrisImage(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(id = R.drawable.chris),
        contentDescription = "Alex Image",
        modifier = modifier
            .clip(CircleShape)
            .size(75.dp),
        contentScale = ContentScale.Crop // Ensures the image fills the view appropriately
    )
}

@Composable
fun LoveSoberSidekickPopup(
    onDismiss: () -> Unit,
    onYesClick: () -> Unit,
    onNoClick: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier,
        confirmButton = {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The button calls its own handler first and onDismiss second, so the dismiss
                // logic sees any state that handler changed synchronously.
                CustomButton(
                    text = "I'm Loving It",
                    onClick =  {
                        onYesClick()
                        onDismiss()
                    }
                )
            }
        },
        dismissButton = {
            SecondaryButton(
                text = "Not Really",
                onClick = {
                    onNoClick()
                    onDismiss()
                }
            )
        },
        title = {
            ChrisImage()
        },
        text = {
            Text(
                text = "Hi Friend!\n\nI hope you're enjoying your experience so far in Sober Sidekick. " +
                        "If you have a minute, I would sure appreciate it if you would leave a review."
            )
        }
    )
}

@Preview
@Composable
fun PreviewLoveSoberSidekickPopup() {
    // Starts visible so the preview renders the dialog; the handlers are empty, so only dismissing
    // changes anything.
    var showDialog = remember { mutableStateOf(true) }
    if (showDialog.value) {
        LoveSoberSidekickPopup(
            onDismiss = { showDialog.value = false },
            onYesClick = { },
            onNoClick = { }
        )
    }
}




@Composable
fun ShowSoberSidekickPopUp() {
    // Starts hidden, and only the view-count effect below sets it to true, so the dialog cannot
    // appear before that effect has run.
    var showDialog = remember { mutableStateOf(false) }
    val skeletonViewModel = rememberSkeletonViewModel()
    val currentUserViewModel = rememberCurrentUserViewModel()
    if (showDialog.value) {
        LoveSoberSidekickPopup(
            onDismiss = {
                // The popup only goes away once a review has been requested
                if ((User.current()?.googlePlayReviewRequested) == true){
                    // While the flag is unset the dialog stays open. Because the buttons call this
                    // right after their handlers, a button tap closes the dialog here only if its
                    // handler has already set the flag by then.
                    showDialog.value = false
                    SidekickAnalytics.shared.logEvent("Dismissed_Sober_Sidekick_Popup")
                } else {
                    showDialog.value = true
                }
            },
            onYesClick = {
                println("Running on yes clicked in ShowSoberSidekickPopUp")
                SidekickAnalytics.shared.logEvent("Attempting_InApp_Review")
                MainActivity.shared?.let { mainActivity ->
                    println("Running inAppReview in ShowSoberSidekickPopUp")
                    // If there is no activity or no current user, no review is requested and
                    // nothing here hides the dialog.
                    User.current()?.let { user ->
                        user.inAppReview(mainActivity) { success ->
                            println("Running inAppReview callback in ShowSoberSidekickPopUp")
                            if (success) {
                                SidekickAnalytics.shared.logEvent("InApp_Review_Success")
                            } else {
                                SidekickAnalytics.shared.logEvent("InApp_Review_Failure")
                            }
                            // The dialog is hidden whatever the outcome, so a failed review
                            // attempt does not leave it on screen.
                            showDialog.value = false
                        }
                    }
                }
            },
            onNoClick = {
                User.current()?.let { user ->
                    user.optOutOfReview()
                }
                SidekickAnalytics.shared.logEvent("Opt_Out_Of_InApp_Review")
            }
        )
    }

    // Keyed on visibility, so the show event is logged on each change from hidden to shown, not on
    // every recomposition.
    LaunchedEffect(showDialog.value) {
        if (showDialog.value) {
            SidekickAnalytics.shared.logEvent("Show_Sober_Sidekick_Popup")
        }
    }

    // Restarts whenever the view count, the view-model instance or the threshold changes. If
    // either view model or the page is null, it does nothing.
    LaunchedEffect(
        currentUserViewModel?.postViewCount,
        skeletonViewModel,
        skeletonViewModel?.page?.minPostsForReview
    ) {
        println("POST VIEW COUNT CHANGED ${currentUserViewModel?.postViewCount}")
        skeletonViewModel?.page?.let { page ->
            val minPostsForReview = page.minPostsForReview
            currentUserViewModel?.let { currentUserViewModel ->
                val postViewCount = currentUserViewModel.postViewCount
                    if (User.current()?.googlePlayReviewRequested == true){
                        // Once a review has been requested, this effect never reopens the dialog.
                        return@LaunchedEffect
                    }
                    println("POST VIEW COUNT CHANGED $postViewCount")
                    println("Page ${skeletonViewModel?.page}")
                    println("Min Posts for review $minPostsForReview")
                    // The comparison is strict: with a threshold of 5, a count of 5 shows nothing
                    // and a count of 6 shows the dialog.
                    if (postViewCount > minPostsForReview) {
                        showDialog.value = true
                    }
            }
        }
    }
}
