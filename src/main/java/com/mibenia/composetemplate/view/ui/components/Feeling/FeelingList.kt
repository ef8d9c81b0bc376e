/*
 * Builds the "how are you feeling" picker in Compose. FeelingList takes the current user's data,
 * makes that user's default feelings, and shows them as tappable cells in a horizontal row
 * followed by a footer. HowAreYouFeelingModal puts that row inside a bottom sheet. The sheet shows
 * either the list or, once a feeling is set, that feeling's card with a continue button. By
 * default the list, the sheet and the preview all use the same
 * ModalViewModel.ModalType.howAreYouFeeling instance. A tap in the list sets the feeling on that
 * shared model, and the sheet reads it back to decide what to show.
 */
package com.mibenia.composetemplate.view.ui.components.Feeling

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.mibenia.composetemplate.model.Feeling.Feeling
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.components.Button.CustomButton
import com.mibenia.composetemplate.view.ui.components.LargeTitle
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.view.ui.components.Modal.ReusableBottomSheet

@Composable
fun FeelingList(
    modifier: Modifier = Modifier,
    model: ModalViewModel.HowAreYouFeelingModalViewModel = ModalViewModel.ModalType.howAreYouFeeling
) {
    // If there is no current user, or the user has no data, the let block below is skipped and
    // this composable renders nothing.
    val user = UserViewModel.current()

    user?.data?.let {
        val feelings = Feeling.generateDefaultFeelings(it);

        LazyRow(
            modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
        ) {
            // Each cell passes its own feeling to model.setFeeling, so the selection lands on
            // whichever model the caller passed in.
            items(feelings) { feeling ->
                FeelingCell(feeling = feeling, onClick = {
                    model.setFeeling(it)
                })
            }
            // The footer is added as one extra item after all the feelings, so it scrolls with
            // them at the end of the row.
            item{
                FeelingListFooter(model = model)
            }
        }

    }

}

@Composable
fun FeelingCell(feeling: Feeling, onClick: (feeling: Feeling) -> Unit){
    // Modifier order matters here. Because clickable comes first, the tap area includes the 8dp
    // end padding. Because the padding comes before the background, that 8dp strip stays unpainted
    // and works as the gap between cells.
    Box(modifier = Modifier
        .clickable {
            onClick(feeling)
        }
        .padding(end = 8.dp)
        .background(MaterialTheme.colorScheme.surfaceVariant, MaterialTheme.shapes.extraLarge),
        contentAlignment = Alignment.TopStart, ){
        Column(modifier = Modifier.padding(vertical = 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // A null emoji or name is shown as an empty string, so the cell still lays out.
            Text(
                text = feeling.emoji ?: "",
                modifier = Modifier.padding(horizontal = 16.dp),
                fontSize = 25.sp
            )
            Text(
                text = feeling.feelingName ?: "",
                modifier = Modifier.padding(horizontal = 8.dp),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                fontSize = 12.sp
            )
        }
    }
}

@Composable
fun HowAreYouFeelingModal(
    model: ModalViewModel.HowAreYouFeelingModalViewModel = ModalViewModel.ModalType.howAreYouFeeling,
    navController: NavController
) {
    // The sheet state is remembered across recompositions of this modal and handed to
    // ReusableBottomSheet with the model.
    val sheetState = rememberModalBottomSheetState()

    ReusableBottomSheet(
        model,
        sheetState
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .animateContentSize(),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.Start,
        ) {
            LargeTitle(text = model.title.value)
            // A chosen feeling shows its card and the continue button; otherwise the feeling list is shown
            model.currentFeeling?.let {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Tapping the chosen feeling's card sets currentFeeling back to null, which
                    // brings back the list in the branch below.
                    Card(
                        modifier = Modifier
                            .padding(vertical = 16.dp)
                            .clickable {
                                model.currentFeeling = null
                            },
                        shape = MaterialTheme.shapes.large
                    ) {
                        FeelingCardContent(model = model)
                    }
                }
                CustomButton(
                    text = "Continue Journey",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp),
                ) {
                    // The navController is passed through so the model decides where to navigate
                    // on continue.
                    model.onContinuePressed(navController)
                }
            } ?: run {
                Column(
                    modifier = Modifier
                        .animateContentSize()
                        .padding(vertical = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // This sheet's model is passed here, so taps in the list set its feeling.
                    FeelingList(modifier = Modifier.padding(vertical = 16.dp), model = model)
                }
            }
        }
    }

}


@Preview
@Composable
fun FeelingListPreview(){
    // The preview uses the same shared model instance and only places a button that calls
    // showSheet on it.
    val model = ModalViewModel.ModalType.howAreYouFeeling
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CustomButton(text = "Show Modal") {
            model.showSheet()
        }
    }
}
