/*
 * Pairs a Compose-observable flag with a modal sheet so both change together. Showing the sheet
 * sets the flag to false, and hiding it sets the flag to true. So the flag starts false and is
 * true only after a hide.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel

class HomeScreenViewModel: ViewModel() {

    val showSoberStats: MutableState<Boolean> = mutableStateOf(false)
    
    fun showFullSoberStats(){
        SafePrint("is refreshing")
            showSoberStats.value = false
            statsModalViewModel.showSheet()
    }
    
    fun hideFullSoberStats(){
        showSoberStats.value = true
        statsModalViewModel.hideSheet()
    }

    /**
     * Although declared after the functions, this is initialized in the constructor, so it exists
     * before either function can run.
     */
    val statsModalViewModel = ModalViewModel()

    
    companion object {
        // One eagerly created instance, built directly rather than through a ViewModelProvider.
        val shared = HomeScreenViewModel()
    }
}
