/*
 * A pill-shaped button that, when tapped, navigates to the onboarding route and logs an analytics
 * event. It fades in and out with AnimatedVisibility, and it shows only while the shared provider
 * database singleton has pages and the caller's isVisible flag is true. The tap sends navigation
 * first and then logs the event.
 */
package com.mibenia.composetemplate.view.ui.components.Journey.Components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController

import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.Notion.Database.ViewModel.DatabaseViewModel
import com.mibenia.composetemplate.view.ui.components.Image.HighFive
import com.mibenia.composetemplate.view.ui.components.Bold
import com.mibenia.composetemplate.view.ui.navigation.MenuNavigationItem
import com.mibenia.composetemplate.view.ui.navigation.navigateOnMainThread

/**
 * The default rememberNavController() makes a fresh controller for this composition, so the tap
 * reaches the app's own routes only when the caller passes its controller.
 */
@Composable
fun TherapyAndCounselingButton(
    controller: NavController = rememberNavController(),
    isVisible: Boolean = true,
    modifier: Modifier = Modifier){
    // Only shown when there are provider pages to list
    AnimatedVisibility(
        visible = !DatabaseViewModel.Type.ProviderDatabase.shared.pages.isEmpty() && isVisible,
        enter = fadeIn(),
        exit = fadeOut()
    ){
            // The outer box fills the width so the inner pill can be centered horizontally inside
            // it.
            Box(modifier = modifier
                .graphicsLayer {
                }
                .fillMaxWidth()
            ) {
                // The padding comes before the background and the clickable, so the 15dp top gap
                // is neither tinted nor tappable.
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(
                            top = 15.dp,
                        )
                        .background(MaterialTheme.colorScheme.surfaceContainer, CircleShape)
                        .clickable {
                            // The route string is the enum entry's name, so renaming
                            // MenuNavigationItem.Onboarding changes the route this button targets.
                            controller.navigateOnMainThread(MenuNavigationItem.Onboarding.name)
                            // The event is logged after the navigation request is made.
                            SidekickAnalytics.shared.logEvent("Coaching Button Tapped")
                        }
                ){
                    // The 4dp padding keeps the icons and label off the pill's rounded edge, and
                    // the children are centered vertically.
                    Row(
                        modifier = Modifier.padding(4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ){
                        HighFive(modifier = Modifier
                            .size(30.dp)
                            .padding(4.dp)
                        )
                        // The 12f label size is small enough to fit the label between the two 30dp
                        // icons.
                        Bold(text = "Local Resources", fontSize = 12f)

                        // The content description gives screen readers a label for the trailing
                        // arrow.
                        Icon(
                            imageVector = Icons.Filled.ArrowForward,
                            contentDescription = "therapy and counseling",
                            modifier = Modifier
                                .size(30.dp)
                                .padding(4.dp)
                        )

                    }

                }

            }

    }
}
