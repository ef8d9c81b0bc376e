/*
 * Draws one clickable row that heads the direct-messages section. A tap anywhere in the padded row
 * asks for navigation to the DirectMessages menu route. The trailing indicator shows whether the
 * shared unread count is zero. The count is read from a MutableState, so the row recomposes
 * whenever other code changes it.
 */
package com.mibenia.composetemplate.view.ui.components.Notifications

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.mibenia.composetemplate.view.ui.components.Bold
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.components.HorizontalSpacer
import com.mibenia.composetemplate.view.ui.components.Message.DidReadBox
import com.mibenia.composetemplate.view.ui.navigation.MenuNavigationItem
import com.mibenia.composetemplate.view.ui.navigation.navigateOnMainThread

@Composable
fun AnimatedVisibilityScope.DirectMessagesHeader(navController : NavController, unreadCountState : MutableState<Int>) {
    Row(
        modifier = Modifier
            .padding(8.dp)
            .clickable {
                // The route string is the name property of MenuNavigationItem.DirectMessages, so
                // renaming that entry changes what is passed here.
                navigateOnMainThread(
                    navController = navController,
                    route = MenuNavigationItem.DirectMessages.name
                )
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Bold(
            "Direct Messages "
        )

        HorizontalSpacer(10)

        Caption(
            text = "View All"
        )

        VerticalDivider()

        Icon(Icons.Default.ArrowRight, contentDescription = "arrow right")

        // Weight 1 takes all the width the fixed items leave over, which pushes the read indicator
        // and the last spacer to the row's end edge.
        Spacer(modifier = Modifier.weight(1F))

        // This passes true only when the count is exactly 0, and any other value, including a
        // negative one, passes false; for example, 3 unread gives false.
        DidReadBox(unreadCountState.value == 0)

        HorizontalSpacer(10)
    }
}
