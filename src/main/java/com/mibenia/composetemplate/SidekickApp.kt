/*
 * Root composable that puts the app theme around the authentication-driven navigation wrapper.
 */
package com.mibenia.composetemplate

import androidx.compose.runtime.Composable
import com.mibenia.composetemplate.view.ui.navigation.AuthWrapper
import com.mibenia.composetemplate.view.ui.theme.AppTheme

@Composable
fun SidekickApp() {
    AppTheme { AuthWrapper() }
}
