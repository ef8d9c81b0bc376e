/*
 * Shows a Material 3 date dialog for choosing a birthday and saves the choice onto a User. The
 * selected date in milliseconds enables the confirm button and, on click, becomes the Date passed
 * to setBirthday. The save callback stores the result in the view model, clears the shared loading
 * flag set before the call, then fires onComplete, the dialog's only signal out.
 */
package com.mibenia.composetemplate.view.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.setBirthday
import com.mibenia.composetemplate.view.ui.components.Button.CustomButton
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.AuthFormViewModel

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Serves as the picker headline, with the text inside a card inset 20dp from the start edge.
 */
@Composable
fun DatePickerTitle() {
    EmpathyCard(modifier = Modifier.padding(start = 20.dp)) {
        EmpathyText(text = "Select date")
    }
}

/**
 * Uses the device's default locale and time zone, giving slash-separated two-digit month,
 * two-digit day and four-digit year.
 */
fun convertMillisToDate(millis: Long): String {
    val formatter = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
    return formatter.format(Date(millis))
}


@Composable
fun BirthdayPicker(
    model: AuthFormViewModel = AuthFormViewModel.shared,
    user: User,
    onComplete: (() -> Unit)? = null,
) {

    var showDatePicker by remember { mutableStateOf(false) }

    // Read from the device calendar on each recomposition; for a year Y the picker allows Y-100
    // through Y, 101 years in all.
    val year = Calendar.getInstance()[Calendar.YEAR]

    // Selectable years cover the last 100 years up to the current one
    val datePickerState = rememberDatePickerState(
        yearRange = IntRange(start = year - 100, endInclusive = year),
        initialDisplayMode = DisplayMode.Input
    )
    // An empty string means nothing is picked yet; it only decides whether the confirm button is
    // enabled.
    val selectedDate = datePickerState.selectedDateMillis?.let {
        convertMillisToDate(it)
    } ?: ""

    // There is no dismiss button, and dismissing by back or an outside tap calls onComplete
    // without saving.
    DatePickerDialog(
        dismissButton = {},
        onDismissRequest = { onComplete?.invoke() },
        confirmButton = {
            val enabled = selectedDate.isNotEmpty()
            CustomButton(
                "Set Birthday And Continue",
                onClick = {
                    val date = datePickerState.selectedDateMillis?.let { Date(it) }
                    date?.let {
                        // Set before the save so the button shows its loading state until the
                        // callback clears it.
                        AuthFormViewModel.shared.isLoading.value = true
                        user.setBirthday(date = date){ saved ->
                            model.birthday.value = saved
                            AuthFormViewModel.shared.isLoading.value = false
                            // The dialog closes only after the save reports back, and the saved
                            // date, null when the save failed, is stored first.
                            onComplete?.invoke()

                        }
                    }
                },
                enabled = enabled,
                isLoading = AuthFormViewModel.shared.isLoading.value
            )

        }
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // With the input display mode, the picker opens on typed entry rather than the
            // calendar grid.
            DatePicker(
                state = datePickerState,
                title = {},
                headline = {DatePickerTitle()}
            )
        }
    }


}
