/*
 * Returns the provider list of a ProviderListViewModel and reloads it when the current user's
 * qualifiers change. The list is held in remembered state, so the same list object is returned on
 * every recomposition.
 */
package com.mibenia.composetemplate.model.Provider.viewModel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.mibenia.composetemplate.model.Provider.ProviderModel
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current

@Composable
fun ProviderListViewModel.rememberFilteredProviders() : SnapshotStateList<ProviderModel> {

    // Captures the view model's list once on first composition; later recompositions return that
    // same object.
    val returnValue = remember {
        mutableStateOf(list)
    }

    val userViewModel = UserViewModel.current()

    val list = remember {
        mutableStateListOf<ProviderModel>()
    }

    LaunchedEffect(key1 = this.list, key2 = userViewModel?.qualifierList?.userQualifiers?.value) {
    }

    // Reruns on every new qualifier value, logging each qualifier's name and calling
    // safeInitializeQuery to reload providers.
    LaunchedEffect(key1 = userViewModel?.qualifierList?.userQualifiers?.value){
        println("SHOULD RETRY PROVIDERS BECAUSE QUALIFIERS LIST CHANGED")
        println("The qualifiers for the current user are ")
        userViewModel?.qualifierList?.userQualifiers?.value?.forEach {
            println("Qualifier: ${it.name}")
        }
        safeInitializeQuery()
    }

    return returnValue.value
}
