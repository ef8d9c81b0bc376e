package com.mibenia.composetemplate.model

import com.mibenia.composetemplate.viewmodel.ParseObjectViewModel
import com.parse.ParseObject

/**
 * Contract for setting up a view model, with completion signalled by callback, and for suspending
 * to obtain a typed view model or null.
 */
interface SafeInitializeVM {
    fun initializeVM(callback: () -> Unit)
    suspend fun <T: ParseObject, VM: ParseObjectViewModel<T>> getViewModel() : VM?
}
