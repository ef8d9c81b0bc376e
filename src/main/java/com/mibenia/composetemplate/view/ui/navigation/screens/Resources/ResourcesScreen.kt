package com.mibenia.composetemplate.view.ui.navigation.screens.Resources

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController

import com.mibenia.composetemplate.model.Notion.ResourcesList

/*
Resources Screen
That simply shows a screen with all your resources.
 */
@Composable
fun ResourcesScreen(controller: NavController = rememberNavController()) {
    // When no controller is passed, the default is a newly remembered one, not the app's main
    // controller.
    ResourcesList(navController = controller)
}
