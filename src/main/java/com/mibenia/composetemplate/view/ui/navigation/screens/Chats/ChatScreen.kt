/*
 * Chat destination that hands all rendering to ConversationsScreen with the same NavController.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.Chats

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController

import com.mibenia.composetemplate.view.ui.navigation.screens.Notifications.ConversationsScreen

/**
 * With no argument, it uses a new controller from rememberNavController instead of the caller's.
 */
@Composable
fun ChatScreen(  controller: NavController  = rememberNavController()) {
    ConversationsScreen(navController = controller)
}
