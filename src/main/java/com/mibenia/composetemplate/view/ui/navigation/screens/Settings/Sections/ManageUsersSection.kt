/*
 * Renders a "Manage Users" settings section: a caption above one bordered, tappable row that opens
 * the blocked-users screen. Tapping the row hands the caller's NavController to
 * NavigationActions.NavigateToBlockedUsers. The row lays out a block icon, a label, the size of
 * blockedIds from UserViewModel.current(), and a chevron. The composable keeps no state of its
 * own, so the count shows whatever current() returns when it composes.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.Settings.Sections

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.navigation.NavigateToBlockedUsers
import com.mibenia.composetemplate.view.ui.navigation.NavigationActions

@Composable
fun ManageUsersSection(navController: NavController) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Caption takes its font size as a plain Float (18f), while the Text calls below take
        // 18.sp.
        Caption(text = "Manage Users", fontSize = 18f)

        Spacer(modifier = Modifier.height(10.dp))

        // Border comes before padding, so the outline surrounds the 15/20 dp inset. Clickable
        // comes after padding, so only the area inside that inset reacts to taps and shows the
        // ripple.
        Row(
            modifier = Modifier
                .border(1.dp, Color.Gray, RoundedCornerShape(10.dp))
                .padding(horizontal = 15.dp, vertical = 20.dp)
                .clickable {
                    // Each tap calls the navigation helper again with the NavController passed in
                    // by the caller; this section never creates or keeps its own controller.
                    NavigationActions.NavigateToBlockedUsers(navController)
                },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // "Blocked Users" List Item with arrow
            Icon(Icons.Default.Block, contentDescription = "Blocked Users", modifier = Modifier.size(24.dp))
            Spacer(modifier = Modifier.width(10.dp))
            Text("Blocked Users", fontSize = 18.sp)

            // The count below is read from UserViewModel.current() each time this recomposes. If
            // current or blockedIds is null, the interpolation shows the text "null" rather than
            // 0.
            Spacer(modifier = Modifier.weight(1f)) // Pushes the count and chevron to the end

            // Show number of blocked users and an arrow to navigate to the full blocked users list
            Text("${UserViewModel.current()?.blockedIds?.size}", fontSize = 18.sp)
            // Its contentDescription differs from the Block icon's, so accessibility services read
            // the two icons in the row differently.
            Icon(Icons.Default.ChevronRight, contentDescription = "See blocked users", modifier = Modifier.size(24.dp))
        }
    }
}
