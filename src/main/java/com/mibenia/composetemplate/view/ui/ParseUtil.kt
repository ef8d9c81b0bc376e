package com.mibenia.composetemplate.view.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.model.SafeInitializeVM
import com.mibenia.composetemplate.utility.SafePrint
import com.parse.ParseObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

val listMutex = Mutex()
/**
 * Returns at once; the list changes later on Main, and function runs after that.
 */
fun<T: ParseObject> MutableList<T>.addUnique(objects: List<ParseObject>, orderByCreatedAt: Boolean = true, viewModel: ViewModel, shuffled: Boolean = false, function: (() -> Unit)? = null) {
    viewModel.viewModelScope.launch(Dispatchers.Default) {
        listMutex.withLock {
            @Suppress("UNCHECKED_CAST")
            val oldList = this@addUnique.toMutableList().apply { addAll(objects as List<T>) }
            val nuList = this@addUnique.toMutableList()
            val unique = nuList.toMutableSet()
            for (obj in oldList) {
                // Every object is initialized, including ones already in the list or skipped as
                // duplicates.
                if (obj is SafeInitializeVM) {
                    withContext(Dispatchers.Main) {
                        obj.initializeVM { SafePrint("VM initialized") }
                    }
                }
                // Skip objects whose objectId is already present
                if (unique.map { it.objectId }.contains(obj.objectId)) continue
                if (unique.add(obj)) {
                    nuList.add(obj)
                }
            }
            if (orderByCreatedAt && nuList.size > 1) {
                // Newest first; a null createdAt sorts last.
                nuList.sortByDescending { it.createdAt }
            }
            if (shuffled) {
                nuList.shuffle()
            }
            // The list is replaced on Main in a separate coroutine that takes the same lock, which
            // it can only get once the outer block has released it.
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                listMutex.withLock {
                    clear()
                    addAll(nuList)
                }
                function?.invoke()
            }

        }
    }

}

fun<T: ParseObject> MutableList<T>.removeObject(obj: T) {
    // Only the first equal element is removed.
    val nuList = this.toMutableList().apply { remove(obj) }
    clear()
    addAll(nuList)
}
