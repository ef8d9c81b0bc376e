/*
 * Empty class whose companion object is the receiver for the NavigateTo extension functions.
 */
package com.mibenia.composetemplate.view.ui.navigation

class NavigationActions {
    companion object {}
}
