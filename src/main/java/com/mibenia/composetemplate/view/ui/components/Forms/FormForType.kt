/*
 * Shows either a field-based sign-in form or a Google sign-in view, chosen by the view model's
 * current auth state. FormForType feeds authState.value.isGoogleAuth to two AnimatedVisibility
 * blocks with opposite conditions, so one view rests on screen while the other animates out.
 * SidekickSignIn draws one CustomTextField per entry in model.fields and offers links that change
 * the state through the view model. Its submit button hides the keyboard, then passes the model,
 * modal view model, context and a scope to AuthButtonTapped.
 */
package com.mibenia.composetemplate.view.ui.components.Forms

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.mibenia.composetemplate.view.ui.components.Button.CustomButton
import com.mibenia.composetemplate.view.ui.components.ClickableText
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.AuthFormViewModel
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.AuthFormViewModel.AuthState
import com.mibenia.composetemplate.view.ui.components.GoogleAuth.GoogleSignInUI
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel.AuthModalViewModel
import com.mibenia.composetemplate.view.ui.components.keyboards.CustomTextField

@Composable
fun FormForType(model: AuthFormViewModel = AuthFormViewModel.shared, modalViewModel: AuthModalViewModel, hideKeyboard: () -> Unit) {
    // The context is read here during composition because the submit click handler is not a
    // composable and cannot read LocalContext itself.
    val context = LocalContext.current
    AnimatedVisibility(!model.authState.value.isGoogleAuth) {
        SidekickSignIn(model = model, hideKeyboard = hideKeyboard, modalViewModel = modalViewModel, context = context)
    }

    AnimatedVisibility(model.authState.value.isGoogleAuth) {
        GoogleSignInUI(modalViewModel = modalViewModel)
    }
}

@Composable
private fun SidekickSignIn(model: AuthFormViewModel, hideKeyboard: () -> Unit, modalViewModel: AuthModalViewModel, context: Context) {
    // The scope is tied to SidekickSignIn's place in composition, so coroutines launched in it are
    // cancelled once this form leaves composition.
    val coroutineScope = rememberCoroutineScope()
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Column(
            modifier = Modifier
                .padding(vertical = 8.dp)
                .align(Alignment.CenterHorizontally)
                .animateContentSize()
                .imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            model.fields.forEach {
                CustomTextField(model = it)
            }

            // The forgot-password link appears only while the state is a Login instance.
            if (model.authState.value is AuthState.Login) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Spacer(modifier = Modifier.weight(1f))

                    ClickableText(text = "Forgot password?") { model.changeAuthState(AuthState.ForgotPassword()) }
                }
            }
        }

        Column(modifier = Modifier.animateContentSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            ClickableText(
                text = model.authState.value.changeStateMessage,
                modifier = Modifier.padding(bottom = 16.dp),
            ) {
                // No target state is passed, so the view model picks the next one; the label comes
                // from the current state's changeStateMessage.
                model.changeAuthState()
            }

            ClickableText(
                text = "Sign in with Google Instead",
                modifier = Modifier.padding(bottom = 16.dp),
            ) {
                // FormForType swaps to GoogleSignInUI only if the state set here reports
                // isGoogleAuth.
                model.setAuthType(AuthState.GoogleSignIn())
            }

            CustomButton(text = model.authState.value.title, modifier = Modifier.fillMaxWidth()) {
                // The keyboard is dismissed before AuthButtonTapped is called.
                hideKeyboard()
                AuthButtonTapped(model, modalViewModel, context, coroutineScope)
            }
        }
    }
}
