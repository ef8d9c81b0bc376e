package com.mibenia.composetemplate.model.Notion.Page.WebResource

import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.view.ui.components.Modal.ReusableBottomSheet
import com.mibenia.composetemplate.view.ui.navigation.screens.Settings.Sections.WebViewScreen

/** A full-height bottom sheet with a web view of url, shown while show's sheet is shown. */
@Composable
fun WebBottomSheet(show: ModalViewModel, url: String, bottomSheetViewModel: ViewModel) {
    ReusableBottomSheet(modalViewModel = show, sheetState = rememberModalBottomSheetState(true)) {
        WebViewScreen(url)
    }
}
