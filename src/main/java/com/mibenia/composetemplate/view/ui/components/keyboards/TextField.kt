/*
 * Renders a text field bound to a KeyboardViewModel and opens a country-code picker dialog. The
 * field reads model.text and writes edits back through onTextChanged. When a TextLimit type is
 * given, edits are capped at that limit. A locally remembered focus flag, together with model
 * flags, decides whether a Continue or Send control animates in beside the field. Clicks on that
 * control go through hideKeyboardAction, which clears focus and hides the keyboard in a coroutine.
 * leadingIcon picks the field's leading slot from the model. showCountryPicker is independent of
 * the field and reports the chosen country through its callback.
 */
package com.mibenia.composetemplate.view.ui.components.keyboards

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.mibenia.composetemplate.utility.TextLimit
import com.mibenia.composetemplate.utility.getLimit
import com.mibenia.composetemplate.view.ui.components.Bold
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.components.ClickableText
import com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels.KeyboardViewModel
import com.hbb20.CountryCodePicker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * When no model is passed, the field reads and writes KeyboardViewModel.commentKeyboardViewModel.
 * A non-null type both caps text length and adds a length counter under the action control.
 */
@Composable
fun CustomTextField(
    model: KeyboardViewModel = KeyboardViewModel.commentKeyboardViewModel,
    modifier: Modifier = Modifier,
    type: TextLimit.type? = null
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    // Focus is held here rather than in the model; it is written only by onFocusChanged and read
    // only by the AnimatedVisibility below.
    val isFocused = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so the effect is set up once and onDispose runs only when the field leaves
    // composition, releasing any focus it still holds.
    DisposableEffect(Unit) {
        onDispose {

            Log.d("MyScreen", "DisposableEffect cleanup called")
            focusManager.clearFocus()

        }
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom
    ) {
        OutlinedTextField(
            label = {
                if (model.keyboardLabel != null) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The error resource takes precedence over the label. Because this sits
                        // inside the keyboardLabel check, an error is only visible when
                        // keyboardLabel is non-null.
                        if (model.errorMessageResource.value != null) {
                            Caption(
                                text = stringResource(id = model.errorMessageResource.value!!),
                            )
                        } else Bold(
                            text = stringResource(id = model.keyboardLabel!!),
                            fontSize = 12f
                        )

                    }
                }
            },
            keyboardOptions = KeyboardOptions.Default.copy(
                keyboardType = model.keyboardType,
                imeAction = model.imeAction
            ),
            keyboardActions = KeyboardActions(
                onAny = {
                    if (!model.newLineOnNext) {
                        // onAny treats every IME action alike. With newLineOnNext false, the
                        // keyboard is hidden and focus is cleared; otherwise newLine is called
                        // instead. onNext runs after either branch.
                        keyboardController?.hide()
                        focusManager.clearFocus()
                    } else {
                        model.newLine()
                    }
                    // Any additional actions you want to perform
                    model.onNext?.invoke()
                }
            ),
            value = model.text.value,
            onValueChange = {
                if (type != null) {
                    // An edit that would exceed the limit is dropped whole, not truncated. With a
                    // limit of 10 and current text of 8 characters, pasting 4 more gives length
                    // 12, so onTextChanged is skipped and the text stays at 8.
                    if (it.length <= TextLimit.getLimit(type)) {
                        model.onTextChanged(it)
                    }
                } else {
                    model.onTextChanged(it)
                }
            },
            modifier = modifier
                .fillMaxWidth()
                .onFocusChanged {
                    // This is the only writer of isFocused, so the action control appears and
                    // disappears with focus.
                    isFocused.value = it.isFocused
                },
            leadingIcon = leadingIcon(model),
            trailingIcon = {},
            enabled = model.enabled.value,
            singleLine = model.isSingleLine,
            maxLines = if (model.isSingleLine) 1 else 3,
            colors = OutlinedTextFieldDefaults.colors().copy(
                unfocusedIndicatorColor = Color.LightGray.copy(alpha = 0.5f)
            )
        )
        // Both buttons clear focus when tapped, which makes this condition false and animates the
        // control away.
        AnimatedVisibility(
            visible = isFocused.value && model.showContinueButton.value,
        ) {
            // A null sendButtonType shows nothing. The Continue and Send branches differ only in
            // the button drawn and in Send also calling sendAction.
            when (model.sendButtonType) {
                KeyboardViewModel.SendButtonType.Continue -> {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        ContinueButton {
                            hideKeyboardAction(
                                scope = scope,
                                focusManager = focusManager,
                                model = model,
                                keyboardController = keyboardController
                            )
                        }
                        // The counter shows the current length against the limit; for example, 7
                        // characters with a limit of 20 read as "7/20".
                        if (type != null) {
                            Text(
                                text = "${model.text.value.length}/${TextLimit.getLimit(type)}",
                                style = MaterialTheme.typography.labelSmall,
                                color = Color.Gray,
                                modifier = Modifier.offset(y = -8.dp)
                            )
                        }
                    }
                }

                KeyboardViewModel.SendButtonType.Send -> {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        SendButton {
                            hideKeyboardAction(
                                scope = scope,
                                focusManager = focusManager,
                                model = model,
                                keyboardController = keyboardController
                            )
                            // sendAction is called directly in the click handler, not inside the
                            // launched coroutine, so it does not wait for the focus and keyboard
                            // work.
                            model.sendAction?.invoke()
                        }
                        if (type != null) {
                            Text(
                                text = "${model.text.value.length}/${TextLimit.getLimit(type)}",
                                style = MaterialTheme.typography.labelSmall,
                                color = Color.Gray,
                                modifier = Modifier.offset(y = -8.dp)
                            )
                        }
                    }
                }

                null -> {}
            }
        }

    }
}

/**
 * Returns a lambda or null instead of composing directly, because the text field treats a null
 * leadingIcon as having no leading slot. It is evaluated on each recomposition of CustomTextField,
 * so the icon can vanish once the model becomes valid while hideLeadingIconOnEdit is set.
 */
private fun leadingIcon(model: KeyboardViewModel): @Composable (() -> Unit)? =
    if (model.hideLeadingIconOnEdit && model.isValid()) {
        null
    } else {
        // Copying into locals lets Kotlin smart-cast to non-null inside the lambdas, which it
        // cannot do on model properties directly. The emoji wins over the icon when both are set.
        val emoji = model.emoji
        val icon = model.icon
        if (emoji != null) {
            {
                Text(
                    text = emoji,
                    color = Color.Gray,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(end = 8.dp)
                )
            }
        } else if (icon != null) {
            {
                Icon(
                    imageVector = icon,
                    contentDescription = "icon"
                )

            }
        } else {
            null
        }
    }

/**
 * Does its work on the main dispatcher in a coroutine, so callers only schedule it.
 */
private fun hideKeyboardAction(
    focusManager: FocusManager,
    model: KeyboardViewModel,
    keyboardController: SoftwareKeyboardController?,
    scope: CoroutineScope
) {
    scope.launch(Dispatchers.Main) {
        focusManager.clearFocus()

        // With shouldAutoClose false, only focus is cleared and the software keyboard controller
        // is left untouched.
        if (!model.shouldAutoClose)
            return@launch

        keyboardController?.hide()
        focusManager.clearFocus()
    }
}

/**
 * The label is a fixed "Continue" string rather than a string resource, and the click only
 * forwards to the given action.
 */
@Composable
fun ContinueButton(
    hideKeyboardAction: () -> Unit
) {
    ClickableText(
        text = "Continue",
        modifier = Modifier.padding(8.dp),
        onClick = { hideKeyboardAction() }
    )
}

/**
 * With a null action the button stays enabled and clickable but does nothing.
 */
@Composable
fun SendButton(
    action: (() -> Unit)? = null
) {
    IconButton(
        onClick = {
            if (action != null) {
                action()
            }
        },
        modifier = Modifier
            .padding(5.dp)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.surfaceDim) // Background color
    ) {
        Icon(
            imageVector = Icons.Default.Send,
            contentDescription = "Send",
        )
    }
}

/**
 * Builds a CountryCodePicker with the given context that is never added to a layout; it serves
 * only to drive the selection dialog.
 */
fun showCountryPicker(context: Context, onCountrySelected: (CountryCodePicker) -> Unit) {
    val ccp = CountryCodePicker(context)

    ccp.setOnCountryChangeListener {
        val countryCode = ccp.selectedCountryFlagResourceId
        // The callback receives the picker itself, so callers read whatever selection fields they
        // need from it. The toast is shown after the callback returns.
        onCountrySelected(ccp)


        Toast.makeText(context, "Selected Country: ${ccp.selectedCountryName}", Toast.LENGTH_SHORT)
            .show()
    }

    // The listener is registered before the dialog opens, so the first selection made in the
    // dialog reaches onCountrySelected.
    ccp.launchCountrySelectionDialog()
}
