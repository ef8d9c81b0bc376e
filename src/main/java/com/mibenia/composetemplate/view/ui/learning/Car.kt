/*
 * Holds mutable color, price and model defaults; drive and stop each print a status message
 * through SafePrint.
 */
package com.mibenia.composetemplate.view.ui.learning

import com.mibenia.composetemplate.utility.SafePrint

class Car {
    var color: String = "Red"
    var price: Int = 1000000
    var model: String = "2021"

    fun drive() {
        SafePrint("Driving...")
    }

    fun stop() {
        SafePrint("Stopping...")
    }
}
