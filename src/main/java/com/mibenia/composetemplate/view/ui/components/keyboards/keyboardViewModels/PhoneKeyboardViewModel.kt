/*
 * Phone number input that records the country picked in a CountryCodePicker and judges validity by
 * raw text length. Text changes and country changes both revalidate. The next action sets the
 * invalid-phone error when the number fails.
 */
package com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.mibenia.composetemplate.R
import com.hbb20.CountryCodePicker
import java.util.Locale

open class PhoneKeyboardViewModel : KeyboardViewModel() {
    private val phoneUtil = PhoneNumberUtil.getInstance()
    /**
     * Starts from the device locale's country. onCountryChanged then replaces it with the picker's
     * selected country code.
     */
    var selectedCountryCode: MutableState<String> = mutableStateOf(Locale.getDefault().country)
    var selectedCCP = mutableStateOf<CountryCodePicker?>(null)

    override var onNext : (() -> Unit)? = {
        println("Phone number is valid: ${isValid()}")
        if (!isValid())
            errorMessageResource.value = R.string.error_invalid_phone
    }

    /**
     * The text is not trimmed and the country is ignored: "1234567" (7 chars) fails and "12345678"
     * passes.
     */
    override fun isValid(): Boolean {
        valid.value = text.value.length > 7 // Simple check for phone number length
        return valid.value
    }

    /**
     * Stores the picker and its code, then revalidates so valid follows the new selection.
     */
    fun onCountryChanged(ccp: CountryCodePicker){
        selectedCountryCode.value = ccp.selectedCountryCode
        selectedCCP.value = ccp
        isValid()
    }

    override fun onTextChanged(text: String) {
        super.onTextChanged(text)
        // super.onTextChanged has already run isValid, so this repeats the same check.
        isValid()
    }

    override val keyboardLabel: Int get() = R.string.phone_label
    override val imeAction: ImeAction get() = ImeAction.Done
    override val keyboardType: KeyboardType get() = KeyboardType.Phone
    override val icon: ImageVector? get() = Icons.Rounded.Phone
}
