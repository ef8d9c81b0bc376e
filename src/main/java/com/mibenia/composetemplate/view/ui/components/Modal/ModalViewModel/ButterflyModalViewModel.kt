/*
 * Subclass of ModalViewModel that adds no members and is reached through one shared companion
 * instance.
 */
package com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel

class ButterflyModalViewModel: ModalViewModel() {
    // Singleton instance
    companion object {
        val shared = ButterflyModalViewModel()
    }
}
