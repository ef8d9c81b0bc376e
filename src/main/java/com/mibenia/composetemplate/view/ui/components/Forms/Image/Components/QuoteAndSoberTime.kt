/*
 * Shows a card with a quote, the current user's profile image and sober time, the app icon and a
 * caption, and lets the user drag it around the screen. QuoteAndSoberTime keeps the drag offset in
 * state and places a Column at that offset. It hands a drag-handling modifier to
 * QuoteAndSoberTimeReusable, so dragging the card moves the whole column. The card takes its quote
 * from the shared PhotoListViewModel by default and forwards taps to onQuoteTapped. User data
 * comes from UserViewModel.current().
 */
package com.mibenia.composetemplate.view.ui.components.Forms.Image.Components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.model.Photos.ViewModel.PhotoListViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.components.User.ProfileImage.ProfileImage
import com.mibenia.composetemplate.view.ui.components.User.SoberTime.SoberTimeCircleList
import kotlin.math.roundToInt
import kotlin.random.Random

@Composable
fun QuoteAndSoberTime(model: PhotoListViewModel = PhotoListViewModel.shared) {

    // draggable component
    var offsetX by remember { mutableStateOf(0f) }
    // Offsets are in pixels, so the card starts 400 px below the top of its parent.
    var offsetY by remember { mutableStateOf(400f) }
    val modifierCompositeSoberTime = Modifier
        .pointerInput(Unit) {
            // Consuming each change keeps parent gesture handlers from also reacting to the drag.
            detectDragGestures { change, dragAmount ->
                change.consume()
                // Deltas add up across drag events. For example, offsetY 400 plus a 10.4 px drag
                // gives 410.4.
                offsetX += dragAmount.x
                offsetY += dragAmount.y
            }
        }


    Column(
        modifier = Modifier.offset {
            // The lambda form of offset reads the state during layout, so a drag re-places the
            // column without recomposing it. The 410.4 px value rounds to 410.
            IntOffset(offsetX.roundToInt(), offsetY.roundToInt())
        },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The drag modifier is applied to the card itself, so only touches on the card move the
        // column.
        QuoteAndSoberTimeReusable(model, modifierCompositeSoberTime)
    }
}

/**
 * A reusable component for quote and sober time
 */
@Composable
fun QuoteAndSoberTimeReusable(model: PhotoListViewModel = PhotoListViewModel.shared, modifier: Modifier = Modifier) {

    // Keeping the seed in remember gives the same shuffle order on every recomposition, so the
    // quote does not jump around. A new seed is drawn only when the composable re-enters
    // composition.
    val randomSeed = remember { Random.nextInt() }
    // A tapped quote wins. Otherwise a random entry is picked, the same one on each recomposition,
    // and an empty list gives null, shown as "".
    val quote = model.selectedQuote.value ?: (model.list.shuffled(Random(randomSeed)).reversed().firstOrNull()?.quote)

    // The outer 16 dp padding sits outside the white background and the click area. The inner 8 dp
    // pads the content inside the background. animateContentSize animates size changes, such as a
    // longer quote.
    Column(
        modifier = modifier
            .padding(16.dp)
            .animateContentSize()
            .background(Color.White, RoundedCornerShape(16.dp))
            .clickable { model.onQuoteTapped() }
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = quote ?: "",
             color = Color.Black,
             fontSize = 12.sp,
             fontWeight = FontWeight.Bold,
             textAlign = TextAlign.Center,
             lineHeight = 15.sp
        )

        // current user profile image, sober time and app icon
        Row (
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The image shows only when there is a current user with a small image URL. The 50
            // percent corner radius turns the 30-size image into a circle.
            UserViewModel.current()?.smallImageUrl?.let {
                ProfileImage(imageUrl = it, size = 30, modifier = Modifier.clip(RoundedCornerShape(50)))
            }

            UserViewModel.current()?.let {
                SoberTimeCircleList(viewModel = it.soberTimeViewModel)
            }

            AppIcon()
        }

        // image caption
        Caption(text = "#SoberSidekick")
    }
}

/**
 * App icon from ic_launcher_foreground
 */
@Composable
fun AppIcon(
    modifier: Modifier = Modifier
) {
    // The null content description makes accessibility services skip the icon. ContentScale.Fit
    // keeps its aspect ratio within the 50 dp box.
    Image(
        painterResource(id = R.drawable.ic_launcher_foreground),
        null, // decorative
        modifier = modifier.size(50.dp),
        contentScale = ContentScale.Fit
    )
}
