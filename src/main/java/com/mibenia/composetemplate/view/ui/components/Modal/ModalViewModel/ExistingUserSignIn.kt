/*
 * Composable with an empty body, so it renders nothing wherever it is called.
 */
package com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel

import androidx.compose.runtime.Composable

@Composable
fun ExistingUserSignin() {
}
