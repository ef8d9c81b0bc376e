/*
 * Lays out a screen for one unlock, with a comment form fixed in the scaffold's bottom bar above a
 * scrolling list of the unlock's contents, optional video, instruction text and comment thread.
 * The form and the list both reach their view models through unlockModel.viewModel(), so they
 * share its comment state. A one-time effect calls onAppear on the comment view model when the
 * screen enters composition.
 */
package com.mibenia.composetemplate.view.ui.Notion.Components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Divider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.mibenia.composetemplate.model.Notion.Page.Unlocks.UnlockModel
import com.mibenia.composetemplate.view.ui.Notion.Components.Video.VideoPlayer
import com.mibenia.composetemplate.view.ui.Notion.Components.Video.videoViewModel
import com.mibenia.composetemplate.view.ui.components.Comment.CommentList
import com.mibenia.composetemplate.view.ui.components.Forms.CommentForm
import com.mibenia.composetemplate.view.ui.components.keyboards.KeyboardContainer

@Composable
fun FullVideoPlayer(unlockModel: UnlockModel,navController: NavController) {
    Scaffold(
         bottomBar = {
                    CommentForm(unlockModel.viewModel().commentKeyboardViewModel)
        }
    ) { paddingValues ->

        KeyboardContainer {
            // The scaffold's padding values keep the list's content clear of the bottom comment
            // form.
            LazyColumn(
                modifier = Modifier.padding(paddingValues),
            ) {

                // Header, video, text and divider sit in a single lazy item, so they appear and
                // scroll as one block.
                item {
                    ModalContents(
                        unlockModel = unlockModel,
                        modifier = Modifier
                            .padding(16.dp)
                    )

                    // When videoViewModel() returns null the player is skipped and the text
                    // follows the header directly.
                    unlockModel.videoViewModel()?.let {
                        VideoPlayer(
                            model = it
                        )

                    }

                    // Falls back from instructions to shortDescription to an empty string, so a
                    // missing field never shows null.
                    Text(
                        text = unlockModel.instructions ?: unlockModel.shortDescription ?: "",
                        modifier = Modifier.padding(16.dp)
                    )
                    Divider(
                        modifier = Modifier.padding(vertical = 8.dp)
                    )


                }

                // Comments get their own item after the detail block, using the navController to
                // navigate from list entries.
                item{
                    CommentList(
                        viewModel = unlockModel.viewModel().commentViewModel,
                        navController = navController
                    )
                }

            }

        }
    }

    // The Unit key runs this only once per entry into composition, even if unlockModel later
    // changes.
    LaunchedEffect(Unit) {
        unlockModel.viewModel().commentViewModel.onAppear()

    }

}
