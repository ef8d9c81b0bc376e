/*
 * Renders a Google sign-in area: a button that starts sign-in through AuthButtonTapped, plus a
 * text link that switches the shared form model to sign-up. All three composables read the same
 * model.isLoading.value, so one flag drives the whole screen. While that flag is true, the
 * controls are dimmed, the button is disabled, the link is removed and a loading image appears.
 * GoogleSignInUI passes its models down to the button, which needs the Compose context and a
 * coroutine scope.
 */
package com.mibenia.composetemplate.view.ui.components.GoogleAuth

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.view.ui.components.ClickableText
import com.mibenia.composetemplate.view.ui.components.Forms.AuthButtonTapped
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.AuthFormViewModel
import com.mibenia.composetemplate.view.ui.components.HorizontalSpacer
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.view.ui.components.Post.UI.LoadingWithImage
import com.mibenia.composetemplate.view.ui.components.VerticalSpacer

/**
 * Declared on RowScope, so it can only be called inside a Row; the image fills the row's width at
 * a fixed 100 dp height.
 */
@Composable
fun RowScope.GoogleSignInLogo() {
    Image(
        painter = painterResource(id = R.drawable.continue_google_pill),
        contentDescription = "Google Logo",
        modifier = Modifier
            .fillMaxWidth()
            .height(100.dp)
    )
}

@Composable
fun GoogleSignInUI(
    model: AuthFormViewModel = AuthFormViewModel.shared,
    modalViewModel: ModalViewModel.AuthModalViewModel
) {
    // Reading isLoading.value during composition makes this recompute when loading changes: 0.2
    // dims the controls while a request runs, 1 shows them fully.
    val googleButtonAlpha = if (model.isLoading.value) 0.2f else 1f;
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        VerticalSpacer(20)

        // The alpha sits on this inner column so the dimming covers the button and link but not
        // the loading image below it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .alpha(googleButtonAlpha),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            GoogleSignInButton(
                modifier = Modifier,
                viewModel = model,
                modalViewModel = modalViewModel) {
                println("Hello World")
            }
            PillTextButton(
                "Sign In With Email Instead",
                viewModel = model) {
                // Only asks the shared model to enter the sign-up state; the model owns that
                // state.
                model.setAuthType(AuthFormViewModel.AuthState.SignUp())
            }
        }

        // Placed in the outer column, outside the alpha, so it stays at full opacity.
        LoadingWithImage(visible = model.isLoading.value)
    }
}


@Composable
fun PillTextButton(
    text: String, viewModel: AuthFormViewModel,
    onClick: () -> Unit) {
    // Hidden while a sign-in request is running.
    if (viewModel.isLoading.value) {
        // Returning early emits nothing, so the link takes no space while loading.
        return
    }
    ClickableText(text, onClick = { onClick() })
}

@Composable
fun GoogleSignInButton(
    modifier: Modifier,
    viewModel: AuthFormViewModel,
    modalViewModel: ModalViewModel.AuthModalViewModel,
    onClick: () -> Unit) {
    val context = LocalContext.current
    // Coroutines launched in this scope by AuthButtonTapped are cancelled if the button leaves
    // composition.
    val scope = rememberCoroutineScope()

    // Disabling the button while loading stops a second tap from starting another sign-in before
    // the first ends.
    val buttonEnabled = !viewModel.isLoading.value
    // AuthButtonTapped runs before the caller's onClick, so the caller's action always follows the
    // start of sign-in; the button takes 75% of the width.
    TextButton(
        onClick = {
            AuthButtonTapped(viewModel, modalViewModel, context, scope)
            onClick()
        },
        modifier = modifier
            .fillMaxWidth(0.75f)
            .height(100.dp),
        enabled = buttonEnabled,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = Color.Transparent,
        )
    ) {
        // With transparent button colors, only this image shows; clipping before background gives
        // a white circle, and the 2 dp padding insets the icon inside it.
        Image(
            painter = painterResource(id = R.drawable.cloud_white),
            contentDescription = null,
            modifier = Modifier
                .width(100.dp)
                .clip(CircleShape)
                .background(Color.White)
                .padding(2.dp),
        )
        HorizontalSpacer(8)

    }
}
