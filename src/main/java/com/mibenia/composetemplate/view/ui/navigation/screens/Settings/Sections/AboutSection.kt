/*
 * Renders the Help block of the settings screen: a caption, a 10dp gap, then one bordered row
 * labelled Contact Support. Tapping the row gets a nullable Intercom client from
 * SidekickAnalytics.shared through safeIntercomClient and presents it. The composable holds no
 * state and takes no parameters.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mibenia.composetemplate.Services.Analytics.Intercom.safeIntercomClient
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.view.ui.components.Caption

import io.intercom.android.sdk.Intercom

/*
> Should use safeIntercomClient extension method to safely receive Intercom
 */
@Composable
fun AboutSection() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Caption("Help", fontSize = 18f)
        Spacer(modifier = Modifier.height(10.dp))
        // Modifier order matters here. The border is drawn at the outer edge and the 15dp
        // horizontal, 20dp vertical padding sits inside it. Because clickable comes after padding,
        // only the inner content area responds to taps, not the padded margin.
        Row(
            modifier = Modifier
                .border(1.dp, Color.Gray, RoundedCornerShape(10.dp))
                .padding(15.dp, 20.dp)
                .clickable {
                    // When this returns null, the safe call below skips present(), so the tap does
                    // nothing.
                    val client: Intercom? = SidekickAnalytics.shared.safeIntercomClient()
                    client?.present()
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Contact Support", color = MaterialTheme.colorScheme.primary, fontSize = 18.sp)
            // The weighted spacer takes the leftover width, so the text stays at the start and the
            // row stretches across the available space.
            Spacer(Modifier.weight(1f))
        }
    }
}
