/*
 * Shows the resources list and passes it a card that offers live support for finding local
 * resources. The card's button launches a coroutine on the main dispatcher. That coroutine gets
 * the Intercom client from the shared analytics object and, if there is one, opens a message
 * composer prefilled with a help request.
 */
package com.mibenia.composetemplate.view.ui.Notion.Journey

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.mibenia.composetemplate.Services.Analytics.Intercom.safeIntercomClient
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.model.Notion.ResourcesList
import com.mibenia.composetemplate.view.ui.components.Button.CustomButton
import com.mibenia.composetemplate.view.ui.components.Image.HighFive
import com.mibenia.composetemplate.view.ui.components.LargeTitle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun JourneyCompletionScreen(
    navController: NavController
) {
    // The scope is tied to this composable, so a pending composer launch is cancelled if the
    // screen leaves composition first.
    val scope = rememberCoroutineScope()
    Column {
        ResourcesList(navController = navController) {
            Card {
                Column (modifier = Modifier.padding(16.dp)){
                    LargeTitle(text = "Find Local Resources")
                    // Padding is applied before size, so the 150dp image takes 150 + 2×32 = 214dp
                    // of width and 150 + 2×8 = 166dp of height.
                    HighFive(modifier = Modifier
                        .padding(horizontal = 32.dp)
                        .padding(vertical = 8.dp)
                        .size(150.dp))
                    Text("Our support team will do whatever it takes to help you beat the odds. Talk to someone now to find additional support near you 🙏", modifier = Modifier.padding(vertical=8.dp), fontSize = 12.sp)
                    // The safe call skips the composer when safeIntercomClient returns null, so
                    // the tap then does nothing visible.
                    CustomButton("Talk To Someone Now", modifier = Modifier.fillMaxWidth(), onClick = {scope.launch(
                        Dispatchers.Main) { SidekickAnalytics.shared.safeIntercomClient()?.displayMessageComposer("I need help finding local resources") }})
                }
            }
        }
    }
}
