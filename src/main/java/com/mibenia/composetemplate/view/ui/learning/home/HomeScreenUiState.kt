/*
 * Closed set of home screen states, from untouched through loading to an error text or a loaded
 * Message.
 */
package com.mibenia.composetemplate.view.ui.learning.home

import com.mibenia.composetemplate.templateFiles.repository.data.entity.Message

sealed interface HomeScreenUiState {
    data object Initial: HomeScreenUiState
    data object Loading: HomeScreenUiState
    data class Error(val msg: String): HomeScreenUiState
    data class Success(val msg: Message): HomeScreenUiState
}
