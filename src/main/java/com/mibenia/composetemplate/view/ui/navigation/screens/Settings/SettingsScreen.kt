/*
 * Lays out the settings page as a padded vertical list of five sections with 30dp spacers between
 * them. The screen's NavController is passed to the three sections that accept one.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.Settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.mibenia.composetemplate.view.ui.navigation.screens.Settings.Sections.AboutSection
import com.mibenia.composetemplate.view.ui.navigation.screens.Settings.Sections.LogoutDeleteSection
import com.mibenia.composetemplate.view.ui.navigation.screens.Settings.Sections.ManageUsersSection
import com.mibenia.composetemplate.view.ui.navigation.screens.Settings.Sections.MessageSettingSection
import com.mibenia.composetemplate.view.ui.navigation.screens.Settings.Sections.ServiceTerms

/*
Settings Screen
This is a screen that displays a user's settings.
 */
@Composable
fun SettingsScreen(navController: NavController) {
    // The padding calls are chained, giving 15dp on the left and right and another 10dp on top
    // only.
    LazyColumn(modifier = Modifier
        .padding(horizontal = 15.dp)
        .padding(top = 10.dp)) {
        // All sections share a single item, so the list treats them as one unit and composes them
        // together rather than one by one as they scroll into view.
        item {
            MessageSettingSection()
            Spacer(modifier = Modifier.height(30.dp))
            ManageUsersSection(navController = navController)
            Spacer(modifier = Modifier.height(30.dp))
            AboutSection()
            Spacer(modifier = Modifier.height(30.dp))
            ServiceTerms(navController = navController)
            Spacer(modifier = Modifier.height(30.dp))
            LogoutDeleteSection(navController = navController)
        }
    }
}
