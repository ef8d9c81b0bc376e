/*
 * Keeps a shared NavHostController and a default instance whose viewModelScope launches navigation
 * on the main dispatcher.
 */
package com.mibenia.composetemplate.view.ui.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Root : ViewModel() {

    companion object {

        /**
         * While shared is null, navigateOnMainThread here launches a coroutine but navigates
         * nowhere.
         */
        var shared:NavHostController? = null
        val default = Root()
    }
    val scope: CoroutineScope = viewModelScope



     fun navigateOnMainThread(route:String){

        scope.launch(Dispatchers.Main) {

            withContext(Dispatchers.Main){
                Root.shared?.navigate(route = route)
            }
        }
    }
}
