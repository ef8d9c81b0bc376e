/*
 * Shows a bottom sheet telling the user their post is live, with a preview of that post, a
 * reassurance caption and a loading indicator. TestPostIsLiveModal gets the current user view
 * model, asks it for a test post, and opens the sheet through the modal view model when that post
 * appears. PostIsLiveModal reads the same modal view model's post and visibility flag, then hides
 * the sheet by itself.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.PostCreation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.model.Post.ViewModel.previewViewModel
import com.mibenia.composetemplate.model.User.ViewModel.CurrentUserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.components.Bold
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.components.Forms.LoadingIndicator
import com.mibenia.composetemplate.view.ui.components.LargeTitle
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.view.ui.components.Modal.ReusableBottomSheet
import com.mibenia.composetemplate.view.ui.components.Post.UI.PostPreview

import kotlinx.coroutines.delay

@Composable
fun TestPostIsLiveModal(
    vm: ModalViewModel.PostIsLiveModalViewModel = ModalViewModel.PostIsLiveModalViewModel()
) {
    val sheetState = rememberModalBottomSheetState()
    // remember keeps this lookup from running again on recomposition. When it returns null, no
    // test post is requested and the sheet never opens.
    val currentViewModel: CurrentUserViewModel? = remember { UserViewModel.current() }

    Box (Modifier.fillMaxSize()) {
        ReusableBottomSheet(
            modalViewModel = vm,
            sheetState = sheetState,
            content = {
                PostIsLiveModal(vm)
            }
        )
    }

    // Show the sheet once a test post is available
    LaunchedEffect(currentViewModel?.testPost) {
        // The effect is keyed on testPost, so it runs again for each new post. A null post skips
        // showSheet.
        currentViewModel?.testPost?.let { vm.showSheet(it) }
    }

    LaunchedEffect(Unit) {
        // The Unit key runs this only once, on first composition. The callback is empty, so the
        // sheet opens only if a post reaches testPost for the effect above.
        currentViewModel?.postForTesting { }
    }
}

@Composable
fun PostIsLiveModal(vm: ModalViewModel.PostIsLiveModalViewModel) {
    Column (Modifier) {
        Column (Modifier
            .padding(vertical = 8.dp)
            .padding(horizontal = 16.dp)
        ) {
            LargeTitle(stringResource(R.string.your_post_is_live))

            // A null post or a null preview leaves the preview out.
            vm.post?.previewViewModel()?.let { PostPreview(it) }

            Caption(
                text = stringResource(R.string.in_this_community_no_member_has_ever_gone_without_support_typically_people_respond_in_minutes_if_not_seconds_to_show_you_that),
                modifier = Modifier.padding(vertical = 16.dp),
                maxLines = 4
            )

            Bold(stringResource(R.string.you_re_never_alone), Modifier.padding(vertical = 16.dp))
        }
    }

    LoadingIndicator(stringResource(R.string.support_is_on_the_way))

    // Hide the sheet automatically three seconds after it is shown
    LaunchedEffect(vm.showBottomSheet.value) {
        // The effect is keyed on the flag. If the flag changes during the 3000 ms delay, the
        // coroutine is cancelled and hideSheet is skipped.
        if (vm.showBottomSheet.value) { delay(3000); vm.hideSheet() }
    }
}
