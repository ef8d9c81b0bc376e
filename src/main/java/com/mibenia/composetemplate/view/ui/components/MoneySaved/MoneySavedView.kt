/*
 * Shows animated totals as cards in a horizontal row, with one card for money saved and one for
 * members supported. StatsList creates a ViewForType card for each stats type. ViewForType reads
 * the totals from the current UserViewModel and passes them to TotalStatsView. TotalStatsView
 * counts a remembered value up toward the amount and formats it for the type on every
 * recomposition.
 */
package com.mibenia.composetemplate.view.ui.components.MoneySaved

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.components.Bold
import com.mibenia.composetemplate.view.ui.components.CaptionSmall
import com.mibenia.composetemplate.view.ui.components.HorizontalSpacer
import com.mibenia.composetemplate.view.ui.theme.cloudBurst
import com.mibenia.composetemplate.view.ui.theme.teal

import kotlinx.coroutines.delay

/**
 * Draws one card whose number climbs from its last shown value toward amount, with emoji, label
 * and name fixed by the caller.
 */
@Composable
fun TotalStatsView(
    amount: Float,
    label: String = "",
    name: String,
    emoji: String,
    color: Color,
    statsViewType: StatsViewType,
) {
    // Remembered state survives recomposition, and each write in the loop below recomposes the
    // card so the new count appears.
    var currentCount by remember { mutableStateOf(0f) }

    // Count up towards amount in steps of a hundredth, every 10 ms
    LaunchedEffect(amount) {
        // The loop restarts whenever amount changes but keeps the remembered count, so it resumes
        // from the last shown value; if amount drops below that value, it counts again from zero.
        // The loop does nothing when amount is zero or negative.
        if (currentCount > amount) {
            currentCount = 0f
        }
        while (currentCount < amount) {
            if (currentCount + amount / 100 < amount) {
                currentCount += amount / 100
            } else {
                // Once a hundredth step would reach amount, it moves by whole units instead, ending
                // on amount. For amount 250, it counts 2.5, 5, … 247.5, then 248.5, 249.5, 250.
                currentCount = minOf(currentCount + 1, amount)
            }
            // The delay suspends the loop, so the effect can be cancelled here when amount changes
            // or the card leaves composition.
            delay(10)
        }
    }

    // Reads currentCount each time the card composes, so the text follows the animation. In an
    // English locale, MoneySaved shows 1234.5 as "1,234.50". MembersSupported drops the fraction,
    // so 12.9 becomes "12".
    fun formatForType(): String {
        return when (statsViewType) {
            StatsViewType.MoneySaved -> String.format("%,.2f", currentCount)
            StatsViewType.MembersSupported -> String.format("%,d", currentCount.toInt())
        }
    }

    // The tint is the given color at a tenth of its opacity.
    Card(
        modifier = Modifier.padding(4.dp),
        colors = CardDefaults.cardColors(containerColor = color.copy(alpha = 0.1f))
    ) {

        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(text = emoji, fontSize = 30.sp, modifier = Modifier.alpha(0.7f))
                HorizontalSpacer(10)

                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The label is joined straight onto the number with no space, such as a
                    // currency symbol followed by "1,234.50".
                    Bold(
                        text = label + formatForType(),
                        fontSize = 20f
                    )
                    CaptionSmall(text = name)
                }
            }
        }
    }
}

@Composable
fun StatsList() {
    // The order of this list sets the order of the cards, and each type gets one item.
    val statsList = listOf(StatsViewType.MoneySaved, StatsViewType.MembersSupported)
    LazyRow {
        statsList.forEach { statsViewType ->
            item {
                ViewForType(statsViewType)
            }
        }
    }
}

@Composable
fun ViewForType(type: StatsViewType) {
    // If current() gives null, both amounts fall back to zero below, so the cards show zero and
    // skip the animation.
    val totalComments = UserViewModel.current()?.totalComments
    val amountSaved = UserViewModel.current()?.getAmountSaved()

    // Picks one of two escape strings depending on the system dark theme. This is read during
    // composition, so the choice updates when the theme changes.
    val heartEmoji = "\uD83D\uDDA4".let {
        if (isSystemInDarkTheme()) "\uD83e\uDD0D" else it
    }

    when (type) {
        StatsViewType.MoneySaved -> TotalStatsView(
            amount = amountSaved ?: 0f,
            label = UserViewModel.current()?.getCurrencySymbolFromCurrencyString() ?: "",
            name = "Money Saved",
            emoji = "\uD83D\uDCB8",
            color = cloudBurst,
            statsViewType = StatsViewType.MoneySaved,
        )

        StatsViewType.MembersSupported -> TotalStatsView(
            amount = totalComments?.toFloat() ?: 0f,
            label = "",
            name = "Members Supported",
            emoji = heartEmoji,
            color = teal,
            statsViewType = StatsViewType.MembersSupported,
        )
    }

    // The Unit key runs onAppear once each time this card enters composition. Each card in
    // StatsList makes its own call.
    LaunchedEffect(Unit) {
        UserViewModel.current()?.onAppear()
    }
}
