/*
 * Lets a tap on an unlock cell's button store that unlock's page in the instructions modal's
 * unlock value and then show that sheet.
 */
@file:JvmName("PageViewModelKt")

package com.mibenia.composetemplate.model.Notion.Page

import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel

/** Shows the instructions sheet for this unlock */
fun PageViewModel.Type.UnlockViewModel.onCellButtonTapped() {
    ModalViewModel.ModalType.instructions.unlock.value = this.page
    ModalViewModel.ModalType.instructions.showSheet()
}
