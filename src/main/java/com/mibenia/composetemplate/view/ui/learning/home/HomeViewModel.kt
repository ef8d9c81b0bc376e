/*
 * Holds the home load state as a read-only StateFlow, starting at Initial, which loadData drives
 * from the repository's flow inside viewModelScope.
 */
package com.mibenia.composetemplate.view.ui.learning.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.mibenia.composetemplate.templateFiles.repository.HomeRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel @Inject constructor(
    private val homeRepository: HomeRepository
) : ViewModel() {

    private val _response = MutableStateFlow<HomeScreenUiState>(HomeScreenUiState.Initial)
    val response: StateFlow<HomeScreenUiState> = _response.asStateFlow()

    fun loadData() {
        viewModelScope.launch {
            _response.value = HomeScreenUiState.Loading
            try {
                // Each non-null emission replaces the state, so the last message wins; null
                // emissions are skipped, leaving Loading if nothing else arrives.
                homeRepository.loadData().collect { msg ->
                    msg?.let {
                        _response.value = HomeScreenUiState.Success(it)
                    }
                }
            } catch (e: Exception) {
                // Any exception from the flow becomes Error, with a fixed text when its message is
                // null.
                _response.value = HomeScreenUiState.Error(e.message ?: "Something went wrong")
            }
        }
    }
}
