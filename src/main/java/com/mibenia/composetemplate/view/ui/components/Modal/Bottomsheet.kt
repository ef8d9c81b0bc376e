/*
 * Shows a modal bottom sheet only while the given view model's showBottomSheet value is true, and
 * caps the sheet's height in dp. The cap comes from the caller's height or from the screen height.
 * Dismissing the sheet calls the view model's hideSheet.
 */
package com.mibenia.composetemplate.view.ui.components.Modal

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel

@Composable
fun ReusableBottomSheet(
    modalViewModel: ModalViewModel = ModalViewModel(),
    sheetState: SheetState,
    height: Float? = null,
    showDragHandle: Boolean = true,
    content: @Composable () -> Unit = {}
) {
    // Returning early drops the sheet from composition entirely while the flag is false.
    if (!modalViewModel.showBottomSheet.value) {
        return
    } else {
        val configuration = LocalConfiguration.current
        val screenHeightDp = configuration.screenHeightDp.dp
        // With no height given, the cap is the screen height plus 50dp, so an 800dp screen gives
        // 850dp; a given height of 400f becomes 400.dp.
        var offsetDp = screenHeightDp + 50.dp
        if (height != null) {
            offsetDp = height.dp
        }

        // The state is remembered without keys, so it keeps the first computed cap while the sheet
        // stays composed; later changes to height or screen size are not applied.
        val offset = remember {
            mutableStateOf(offsetDp)
        }

        val scaffoldState = androidx.compose.material3.rememberBottomSheetScaffoldState()
        // The transparent scrim and zero tonal elevation leave the content behind the sheet
        // visible. The dismiss lambda is remembered per view model, so the same instance is reused
        // across recompositions.
        ModalBottomSheet (
            tonalElevation = 0.dp,
            scrimColor = Color.Transparent,
            modifier = Modifier.heightIn(max = offset.value),
            dragHandle = if (showDragHandle) { { BottomSheetDefaults.DragHandle() } } else null,
            onDismissRequest = remember(modalViewModel) { { modalViewModel.hideSheet() } }, sheetState = sheetState, content = { content() })
    }
}
