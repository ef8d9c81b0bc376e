/*
 * Builds the sign-in sheet: a header row, the form that FormForType supplies, and a footer with
 * terms and privacy links. AuthButtonTapped passes a continue tap to
 * AuthFormViewModel.onContinueButtonClicked. That call reports an optional string resource id,
 * shown as a toast, and an auth result, which goes to HandleAuthResultUI. HandleAuthResultUI
 * branches on the result inside a coroutine on the caller's scope. On success it completes any
 * pending sub-journey step and hides the modal sheet; on an error or a sent password reset it
 * shows a toast. TermsAndPrivacy draws tagged spans and sends taps through the app view model's
 * default skeleton to open the matching document.
 */
package com.mibenia.composetemplate.view.ui.components.Forms

import android.content.Context
import android.widget.Toast

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mibenia.composetemplate.model.Notion.Page.SubJourney.ViewModel.onJourneyStepCompleted
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.view.ui.components.EmpathyCard
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.AuthFormViewModel
import com.mibenia.composetemplate.view.ui.components.Image.HighFive
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel.AuthModalViewModel
import com.mibenia.composetemplate.view.ui.components.MediumTitle
import com.mibenia.composetemplate.viewmodel.AppViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Default arguments are evaluated on every call, so the default modal view model is a new
 * AuthModalViewModel each time, while the form view model defaults to the shared instance.
 */
@Composable
fun AuthForm(viewModel: AuthFormViewModel = AuthFormViewModel.shared,
             modalViewModel: AuthModalViewModel = AuthModalViewModel()) {
    val context = LocalContext.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // The keyboard controller is nullable, so hiding does nothing when no soft keyboard controller
    // is available.
    fun hideKeyboard() {
        keyboardController?.hide()
    }

    // imePadding moves the whole column above the on-screen keyboard, so the form fields stay
    // visible while typing.
    Column(modifier = Modifier.imePadding()) {
        Row(modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically){
            Column () {
                MediumTitle("Welcome To Sober Sidekick")
            }
            HighFive(Modifier.width(50.dp))
        }
        // The trailing lambda given here only hides the keyboard; FormForType decides when to
        // invoke it.
        FormForType(viewModel, modalViewModel) {
            hideKeyboard()
        }
        Column(modifier = Modifier
            .padding(horizontal = 16.dp)) {
            TermsAndPrivacy()
        }
    }

}

/**
 * The first callback gets a nullable string resource id: null shows nothing, and any other value
 * is resolved with getString and shown as a short toast. The trailing callback receives the auth
 * result and passes it on with the same scope.
 */
fun AuthButtonTapped(viewModel: AuthFormViewModel,
                     modalViewModel: AuthModalViewModel, context: Context, scope: CoroutineScope){
    viewModel.onContinueButtonClicked(scope, context, {
        if(it != null){
            Toast.makeText(context, context.getString(it), Toast.LENGTH_SHORT).show();
        }
    }){
        // forward the authentication result to the UI handler
        HandleAuthResultUI(it, modalViewModel, context, scope)
    }
}

fun HandleAuthResultUI(result: User.AuthResult,             modalViewModel: AuthModalViewModel,context: Context, scope: CoroutineScope){
    // Everything below runs in a coroutine launched on the supplied scope, so its lifetime follows
    // that scope.
    scope.launch {
        // safely print this for filtering in device logs
        when (result) {
            is User.Success -> {
                val user = result.user

                // if modal view model has an active journey step then run the step complete manager
                val subJourney = modalViewModel.subJourneyModel
                // A step is completed only when the modal carries a sub-journey, and that happens
                // before the sheet is hidden; without one, success just logs and closes the sheet.
                if (subJourney != null) {
                    subJourney.onJourneyStepCompleted(optIn = null)
                }
                SafePrint("User is successfully authenticated: " + user.username)
                modalViewModel.hideSheet()
            }

            is User.Error -> {
                // On failure the sheet stays open, and the toast uses the localized message rather
                // than the logged one.
                SafePrint("Authentication error: " + result.error.message)
                Toast.makeText(
                    context,
                    result.error.localizedMessage,
                    Toast.LENGTH_SHORT
                ).show()
            }

            is User.PasswordSent -> {
                // A password reset also leaves the sheet open and echoes the address in both the
                // log and the toast.
                SafePrint("Password reset email sent to " + result.email)
                Toast.makeText(context,
                    "Password reset email sent to " + result.email,
                    Toast.LENGTH_SHORT).show()
            }
        }
    }
}
@Composable
fun CongratulationView(displayName: String = "username"){
    EmpathyCard {
        Text("SHZB", modifier = Modifier
            .padding(bottom = 8.dp))
    }
}
@Composable
fun TermsAndPrivacy(){
    val uriHandler = LocalUriHandler.current
    // Only the shared instance is captured here; its defaultSkeleton value is read at tap time,
    // not when the view is composed.
    val appViewModel = AppViewModel.shared
    val primaryColor = MaterialTheme.colorScheme.onSurface
    val styling = Modifier.padding(vertical = 8.dp)

    Column(modifier = styling){
        // Your text with a link (or "touch area")
        val annotatedString = buildAnnotatedString {
            // This prefix takes offsets 0 to 31, so "Terms of Service" covers 32 to 47, " and "
            // covers 48 to 52, and "Privacy Policy" covers 53 to 66.
            append("By continuing, you agree to our ")

            // Make a clickable section for "Terms of Service"
            pushStringAnnotation(
                tag = "TERMS",
                annotation = "terms"
            )
            withStyle(
                style = SpanStyle(
                    color = primaryColor,
                    fontWeight = FontWeight.Bold
                )
            ) {
                append("Terms of Service")
            }
            // Pops the TERMS annotation. Without it, the PRIVACY annotation would nest inside it
            // and a privacy tap would match both tags.
            pop()

            append(" and ")

            // Make a clickable section for "Privacy Policy"
            pushStringAnnotation(
                tag = "PRIVACY",
                annotation = "privacy"
            )
            withStyle(
                style = SpanStyle(
                    color = primaryColor,
                    fontWeight = FontWeight.Bold
                )
            ) {
                append("Privacy Policy")
            }
            pop()
        }
        // Show that annotated string
        val textStyle = MaterialTheme.typography.bodyMedium
            .copy(color = primaryColor,
                fontWeight = FontWeight.Normal,
                fontSize = 10.sp)

        // A tap at offset 40 finds the TERMS annotation and nothing for PRIVACY. A tap at offset
        // 50 lands in " and ", matches neither tag and does nothing.
        ClickableText(
            text = annotatedString,
            style = textStyle,
            onClick = { offset ->
                // Check if the annotation for the terms of service was clicked
                val term = annotatedString
                    .getStringAnnotations("TERMS", start = offset, end = offset)
                    .firstOrNull()
                if(term != null ){
                    // Open the terms of service
                    val defaultSkeleton = appViewModel.defaultSkeleton.value
                    // When the skeleton is null, or its viewModel() returns null, the tap is
                    // silently ignored.
                    if(defaultSkeleton != null){
                        defaultSkeleton.viewModel()?.openTermsOfService(uriHandler)
                    }
                }
                // Check if the annotation for the privacy policy was clicked
                val policy = annotatedString
                    .getStringAnnotations("PRIVACY", start = offset, end = offset)
                    .firstOrNull()
                if (policy != null) {
                    // Open the privacy policy
                    val defaultSkeleton = appViewModel.defaultSkeleton.value
                    if(defaultSkeleton != null){
                        defaultSkeleton.viewModel()?.openPrivacyPolicy(uriHandler)
                    }
                }
            }
        )
    }
}
