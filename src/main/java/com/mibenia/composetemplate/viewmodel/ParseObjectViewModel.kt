/*
 * Wraps a Parse object for Compose screens and exposes Compose state that flips to loaded when its
 * data is ready. Construction runs setKeys, which marks the object loaded at once when no fetch is
 * required. Otherwise onAppear starts a background fetch, but only when the object has no keys
 * yet. An error-free fetch then calls onObjectLoaded on the main dispatcher.
 */
package com.mibenia.composetemplate.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.model.safeFetchInBackground
import com.parse.ParseObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Parse [ViewModel] that provides data from an encapsulated [ParseObject].
 */
open class ParseObjectViewModel<T:ParseObject>(var data: T, val requiresFetch: Boolean = true):ViewModel() {

    /**
     * Set from the init block; "NA" when the object has no objectId.
     */
    lateinit var id: String

    var isLoaded: Boolean by mutableStateOf(false)
    var isDeleted: Boolean by mutableStateOf(false)


    init {
        setKeys();
    }
    open fun setKeys() {
        id = data.objectId ?: "NA";

        if (!requiresFetch)
            viewModelScope.launch {onObjectLoaded() }
    }

    /**
     * Returns once the coroutine is launched, not when the fetch completes.
     */
    suspend fun fetchData(callback: (() -> Unit)? = null) {
        viewModelScope.launch (Dispatchers.Default) {
            data.safeFetchInBackground { fetchedData, error ->
                if (error != null) {
                    println("Error fetching object in viewModel: ${error.localizedMessage}")
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    onObjectLoaded()
                    callback?.invoke()
                }
            }
            }
        }
    }
    open fun onAppear() {
        val keys = data.keySet()
        // Any existing key counts as already-loaded data, so no fetch starts and isLoaded is left
        // unchanged.
        if (keys.isNotEmpty())
            return

        viewModelScope.launch {
            withContext(Dispatchers.Default) {
                fetchData()
            }
        }


    }

    open fun onObjectLoaded() {
        viewModelScope.launch(Dispatchers.Main){
            // Written on the main dispatcher so Compose state changes on the UI thread.
            isLoaded = true
        }
    }

}
