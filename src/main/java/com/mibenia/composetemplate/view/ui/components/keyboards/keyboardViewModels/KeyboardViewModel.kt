/*
 * Holds the shared state and settings behind one text input: the current text, validity, error
 * message, enabled flag and focus requester, plus the IME, keyboard type, label and icon choices
 * that subclasses override. A typing event goes through onTextChanged. It stores the text, calls
 * the onTextChanged callback, runs isValid to update valid, and clears errorMessageResource once
 * the text passes. The UI must call setFocusRequester before requestFocus can move focus. The
 * coroutine scope is cancelled in onCleared.
 */
package com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mibenia.composetemplate.R
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

open class KeyboardViewModel : ViewModel(), KeyboardInterface {
    companion object {
        /**
         * These instances are created once with the companion, so every screen that uses one of
         * them shares its text, validity and error state.
         */
        val default = KeyboardViewModel()
        val username = UsernameKeyboardViewModel()
        val email = EmailKeyboardViewModel()
        val phone = PhoneKeyboardViewModel()
        val password = PasswordKeyboardViewModel()
        val commentKeyboardViewModel = CommentKeyboardViewModel()
    }

    open var text: MutableState<String> = mutableStateOf("")
    open var onTextChanged: (String) -> Unit = {}
    open var onNext: (() -> Unit)? = null
    var sendAction: (() -> Unit)? = null
    open val sendButtonType : SendButtonType? = null

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others in
     * viewModelScope.
     */
    private val viewModelJob: CompletableJob = SupervisorJob()
    protected val viewModelScope = CoroutineScope(Dispatchers.Main + viewModelJob)

    open val shouldAutoClose: Boolean = true

    enum class SendButtonType    {
        Send, Continue
    }

    fun newLine() {
        // Inserting at the current length appends, so "ab" becomes "ab\n".
        text.value = StringBuilder(text.value).insert(text.value.length, "\n").toString()
    }

    override val icon: ImageVector? get() = null
    override val isSingleLine: Boolean get() = true
    override val newLineOnNext: Boolean get() = false
    override val rightActionIcon: ImageVector? get() = null
    override val showBorderOnUnfocus: Boolean get() = false

    override val keyboardLabel: Int? get() = R.string.label_placeholder
    open val emoji : String? get() = null

    override val imeAction: ImeAction get() = ImeAction.Next

    override val keyboardType: KeyboardType get() = KeyboardType.Text

    /**
     * An error set earlier stays shown until the new text is valid, and only then is it cleared.
     */
    open fun onTextChanged(text: String) {
        this.text.value = text
        onTextChanged.invoke(text)
        isValid()
        if (valid.value)
            errorMessageResource.value = null
    }

    override fun onCleared() {
        super.onCleared()
        viewModelScope.cancel()
    }

    /**
     * The base rule is simply non-empty, so a single space counts as valid.
     */
    override fun isValid(): Boolean {
        valid.value = text.value.isNotEmpty()
        return text.value.isNotEmpty()
    }

    var valid = mutableStateOf(false)

    // Used for displaying continue button when user start writing post.
    var showContinueButton = mutableStateOf(false)

    var enabled = mutableStateOf(true)
    // Used for showing an error when validation fails.
    var errorMessageResource = mutableStateOf<Int?>(null)
    open var hideLeadingIconOnEdit : Boolean = false


    private val _focusRequester: MutableLiveData<FocusRequester> = MutableLiveData()
    val focusRequester: LiveData<FocusRequester> get() = _focusRequester

    /**
     * This does nothing if setFocusRequester has not been called yet.
     */
    fun requestFocus() {
       _focusRequester.value?.requestFocus()
    }

    fun setFocusRequester(focusRequester: FocusRequester) {
        _focusRequester.value = focusRequester
    }
}
