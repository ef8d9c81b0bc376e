package com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels

import com.mibenia.composetemplate.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The phone field flags a too-short number, and the flag goes once the number is long enough. */
@RunWith(RobolectricTestRunner::class)
class PhoneKeyboardViewModelTest {
    @Test
    fun errorClearsOnceTheNumberIsValid() {
        val field = PhoneKeyboardViewModel()
        field.onTextChanged("555")
        field.onNext?.invoke()
        assertEquals(R.string.error_invalid_phone, field.errorMessageResource.value)

        field.onTextChanged("5551234567")
        assertNull(field.errorMessageResource.value)
    }
}
