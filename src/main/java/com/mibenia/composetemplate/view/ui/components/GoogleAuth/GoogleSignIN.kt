package com.mibenia.composetemplate.view.ui.components.GoogleAuth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.mibenia.composetemplate.R

/**
 * Declared on RowScope, so it can only be called inside a Row, though the body uses no RowScope
 * members.
 */
@Composable
fun RowScope.GoogleSignInLogo() {
    // The default ContentScale.Fit keeps the image's aspect ratio within this full-width,
    // 100dp-high box.
    Image(
        painter = painterResource(id = R.drawable.continue_google_pill),
        contentDescription = "Google Logo",
        modifier = Modifier
            .fillMaxWidth()
            .height(100.dp)
    )
}
