/*
 * Shows a "Message" settings block: a caption above a gray rounded box holding one row that pairs
 * the label "Everyone" with a switch. The switch reads its state from the current user view model
 * and hands each toggle back through switchMessageSetting, so the view model keeps the setting,
 * not this composable.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.Settings.Sections

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.model.User.ViewModel.switchMessageSetting
import com.mibenia.composetemplate.view.ui.components.Caption

@Composable
fun MessageSettingSection(
) {
    Column {
        Caption(text = "Message", fontSize = 18f)
        Spacer(modifier = Modifier.height(10.dp))
        Column(
            modifier = Modifier
                .border(1.dp, Color.Gray, RoundedCornerShape(10.dp))
                .padding(horizontal = 15.dp, vertical = 5.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = "Everyone", fontSize = 18.sp)
                // The weighted spacer takes all leftover row width, which pushes the switch to the
                // right edge whatever the label length.
                Spacer(modifier = Modifier.weight(1f))
                val currentUserViewModel = UserViewModel.current()
                // With no current user the switch shows as off, and if the handler's lookup also
                // finds none, the safe call drops the toggle.
                var on = currentUserViewModel?.allowMessagesFromEveryone ?: false
                Switch(
                    checked = on,
                    onCheckedChange = { value ->
                        // Look up the current user again when the switch is toggled
                        UserViewModel.current()?.switchMessageSetting("Everyone", value)
                    },
                )
            }

        }
    }
}
