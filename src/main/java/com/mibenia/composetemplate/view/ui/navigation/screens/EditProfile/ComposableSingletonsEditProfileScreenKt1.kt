package com.mibenia.composetemplate.view.ui.navigation.screens.EditProfile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.view.ui.components.Caption

// Card content describing the daily spending field
internal val ComposableSingletonsEditProfileScreenKt1: @Composable ColumnScope.() -> Unit = {
    Caption(text="Amount of money you spent per day in your addiction", modifier=Modifier.padding(10.dp).fillMaxWidth())
}
