/*
 * Shows a calendar dialog for picking either the sober date or the birthday held in the shared
 * edit-profile view model, and writes the chosen day back to it. The dialog opens on the stored
 * date and blocks a twenty-year span starting tomorrow. The two helpers convert between Date and
 * LocalDate in the system zone so that both directions land on the same calendar day.
 */
package com.mibenia.composetemplate.view.ui.components.User.SoberDateUI

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.EditProfileFormViewModel
import com.maxkeppeker.sheets.core.models.base.rememberUseCaseState
import com.maxkeppeler.sheets.calendar.CalendarDialog
import com.maxkeppeler.sheets.calendar.models.CalendarConfig
import com.maxkeppeler.sheets.calendar.models.CalendarSelection
import com.maxkeppeler.sheets.calendar.models.CalendarStyle

import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Date

/**
 * isBirthday picks which stored value is preselected and tells setDate which one to update;
 * closing the dialog only calls closeDatePicker.
 */
@Composable
fun DatePickerModal(
    model: EditProfileFormViewModel = EditProfileFormViewModel.shared,
    isBirthday: Boolean = false,
) {
    val soberDate =
        model.soberDate.observeAsState().value ?: Date()
    val birthday =
        model.birthday.observeAsState().value ?: Date()
    // remember has no key, so the preselected day comes from the first composition and later
    // LiveData updates do not move it.
    val currentDateSelectionAsLocalDate by remember {
        mutableStateOf(
            convertDateToLocalDate(
                if (isBirthday) birthday else soberDate
            )
        )
    }
    // atStartOfDay then toLocalDate gives back today's date, so this is just the day after today.
    val tomorrow = remember {
        LocalDate.now().atStartOfDay(ZoneId.systemDefault())
            .toLocalDate().plusDays(1)
    }
    var startOfTwentyYearsFromNow = remember {
        LocalDate.now().plusYears(20).atStartOfDay(ZoneId.systemDefault())
            .toLocalDate()
    }
    // Every day from tomorrow up to twenty years ahead can't be picked
    val disabledDates = remember {
        // If the two dates are 7,304 days apart, offsets 0 to 7303 yield tomorrow through the day
        // before the twenty-year date.
        val daysBetweenTomorrowAndStartOfTwentyYearsFromNow =
            0 until ChronoUnit.DAYS.between(tomorrow, startOfTwentyYearsFromNow)
        daysBetweenTomorrowAndStartOfTwentyYearsFromNow.map { tomorrow.plusDays(it) }
    }
    // The selection callback turns the picked LocalDate into epoch milliseconds at local midnight
    // for setDate.
    CalendarDialog(
        state = rememberUseCaseState(
            visible = true, onCloseRequest =
            { model.closeDatePicker() }
        ),
        config = CalendarConfig(
            monthSelection = true,
            yearSelection = true,
            style = CalendarStyle.MONTH,
            disabledDates = disabledDates,
        ),
        selection = CalendarSelection.Date(
            selectedDate = currentDateSelectionAsLocalDate
        ) { newDate ->
            model.setDate(convertLocalDateToDate(newDate).time, isBirthday)
        },
    )
}

fun convertLocalDateToDate(localDate: LocalDate): Date {
    val instant = localDate.atStartOfDay(ZoneId.systemDefault()).toInstant()
    val date = Date.from(instant)
    return date
}

/**
 * Takes the calendar day the instant falls on in the system zone, undoing convertLocalDateToDate
 * while the zone stays the same.
 */
fun convertDateToLocalDate(date: Date): LocalDate {
    return date.toInstant()
        .atZone(ZoneId.systemDefault())
        .toLocalDate()
}
