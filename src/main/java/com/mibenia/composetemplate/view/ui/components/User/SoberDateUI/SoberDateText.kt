/*
 * Renders a tappable card that shows the user's sober date and asks the shared edit-profile view
 * model to open the sober-date picker when tapped. The date is read from the view model's
 * LiveData, so the caption recomposes whenever that value changes.
 */
package com.mibenia.composetemplate.view.ui.components.User.SoberDateUI

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.model.User.formatDateOnly
import com.mibenia.composetemplate.utility.yesterday
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.EditProfileFormViewModel
import com.mibenia.composetemplate.view.ui.components.Bold
import com.mibenia.composetemplate.view.ui.components.Caption

import java.util.Date

@Composable
fun SoberDateField(
    model: EditProfileFormViewModel = EditProfileFormViewModel.shared
) {
    // Null until the LiveData holds a value; the caption below substitutes a fallback in that
    // case.
    val soberDate =
        model.soberDate.observeAsState().value

    // The whole card is the click target, and a tap only calls openSoberDatePicker on the view
    // model.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = { model.openSoberDatePicker() }),
    ) {
        // Chained paddings add up: 8dp all round plus 15dp vertically plus 5dp at the start gives
        // 23dp top and bottom, 13dp at the start and 8dp at the end.
        Row(
            modifier = Modifier
                .padding(8.dp)
                .padding(vertical = 15.dp)
                .padding(start = 5.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.CalendarToday,
                contentDescription = "Calendar Icon",
                modifier = Modifier.size(24.dp)
            )
            Spacer(modifier = Modifier.width(15.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Bold("Change Sober Date", Modifier, true)
                // With no stored sober date, the caption formats the time of yesterday() applied
                // to the current Date, and the result fills the sober_since string resource.
                Caption(
                    stringResource(
                        R.string.sober_since,
                        formatDateOnly(soberDate?.time ?: Date().yesterday().time)
                    )
                )
            }
        }
    }
}
