/*
 * Shows the bundled high-five drawable as a decorative image. Its null description keeps
 * accessibility services from announcing it.
 */
package com.mibenia.composetemplate.view.ui.components.Image

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.mibenia.composetemplate.R

@Composable
fun HighFive(modifier: Modifier = Modifier){
    // Size and placement come only from the caller's modifier.
    Image(
        painter = painterResource(id = R.drawable.ic_high_five),
        contentDescription = null,
        modifier = modifier
    )
}
